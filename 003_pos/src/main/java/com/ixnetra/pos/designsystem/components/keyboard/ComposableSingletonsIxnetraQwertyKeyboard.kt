/*
 * Holds one composable lambda, created once with the object, that draws the backspace icon in the
 * current theme's onSurfaceVariant color.
 */
package com.ixnetra.pos.designsystem.components.keyboard

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Backspace
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/**
 * Icono de borrar del teclado QWERTY.
 */
object ComposableSingletonsIxnetraQwertyKeyboard {

  @JvmField
  val lambda: @Composable () -> Unit = {
      Icon(
          imageVector = Icons.AutoMirrored.Filled.Backspace,
          contentDescription = "Borrar",
          tint = MaterialTheme.colorScheme.onSurfaceVariant
      )
  }
}
