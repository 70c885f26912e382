package com.ixnetra.pos.designsystem.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * Tokens semánticos de la paleta Nitido: el acento de marca y, por estado (éxito, aviso, error,
 * info), el color, su tinte de fondo y el texto sobre ese tinte.
 */
@Immutable
data class NitidoColors(
    val accent: Color,
    val accentPressed: Color,
    val accentTint: Color,
    val onAccentTint: Color,
    val onAccent: Color,
    val success: Color,
    val successTint: Color,
    val onSuccessTint: Color,
    val warning: Color,
    val warningTint: Color,
    val onWarningTint: Color,
    val error: Color,
    val errorTint: Color,
    val onErrorTint: Color,
    val info: Color,
    val infoTint: Color,
    val onInfoTint: Color,
)
