/*
 * Shows the auto-mirrored backspace icon with the spoken label "Borrar". It handles no clicks, so
 * whatever holds it must supply the click.
 */
package com.ixnetra.pos.designsystem.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Backspace
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** Icono de borrar (retroceso) de los teclados. */
@Composable
fun UniversalBackspace(modifier: Modifier = Modifier) {
    Icon(Icons.AutoMirrored.Filled.Backspace, contentDescription = "Borrar", modifier = modifier)
}
