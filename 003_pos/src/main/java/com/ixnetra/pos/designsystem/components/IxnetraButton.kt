package com.ixnetra.pos.designsystem.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Botón principal de los diálogos: un [PrimaryButton] con [text], desactivado cuando [enabled] es
 * false.
 */
@Composable
fun IxnetraButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    PrimaryButton(text = text, onClick = onClick, modifier = modifier, enabled = enabled)
}
