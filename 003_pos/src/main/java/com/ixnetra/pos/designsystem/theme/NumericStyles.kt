package com.ixnetra.pos.designsystem.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight

/** Estilos para cifras: dígitos tabulares, para que no bailen al cambiar el valor. */
class NumericStyles(val numberXl: TextStyle)

/** Estilos numéricos del tema, derivados de la tipografía actual. */
val IxnetraTheme.numericStyles: NumericStyles
    @Composable @ReadOnlyComposable
    get() = NumericStyles(
        numberXl = MaterialTheme.typography.displaySmall.copy(fontWeight = FontWeight.Bold, fontFeatureSettings = "tnum"),
    )
