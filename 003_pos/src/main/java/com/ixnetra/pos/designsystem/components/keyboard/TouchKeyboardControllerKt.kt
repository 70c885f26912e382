@file:JvmName("TouchKeyboardControllerKt")

package com.ixnetra.pos.designsystem.components.keyboard

import androidx.compose.runtime.staticCompositionLocalOf

/** Indica si se usa el modo táctil. */
val LocalTouchMode = staticCompositionLocalOf { false }

/** Acceso al controlador del teclado en pantalla para los campos de texto. null = sin teclado. */
val LocalTouchKeyboard = staticCompositionLocalOf<TouchKeyboardController?> { null }
