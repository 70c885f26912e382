package com.ixnetra.pos.designsystem.components.keyboard

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput

/**
 * Host del teclado de pantalla. Envuelve la pantalla:
 *  - Provee [LocalTouchKeyboard] (controlador) y [LocalTouchMode].
 *  - Mientras el teclado está visible, una capa con pointerInput cubre el área de contenido
 *    (ver [touchKeyboardPointerHandler]).
 *  - Layout: contenido ENCIMA + panel de teclas ABAJO, como filas de un Column.
 *    Número → IxnetraNumericKeypad; alfanumérico → IxnetraQwertyKeyboard.
 *
 * Úsalo una vez por pantalla con campos de texto:
 * ```
 * TouchKeyboardHost(touchMode = touchMode) {
 *     Column { ... }
 * }
 * ```
 * Con modo táctil apagado el teclado se cierra.
 */
@Composable
fun TouchKeyboardHost(
    touchMode: Boolean,
    content: @Composable () -> Unit,
) {
    val keyboard = remember { TouchKeyboardController() }
    // Keyed on touchMode: reruns only when it changes, closing the keyboard whenever touch mode
    // turns off.
    LaunchedEffect(touchMode) { if (!touchMode) keyboard.dismiss() }

    CompositionLocalProvider(
        LocalTouchMode provides touchMode,
        LocalTouchKeyboard provides keyboard,
    ) {
        // The weighted content row shrinks to make room when the panel appears below it.
        Column(modifier = Modifier.fillMaxSize()) {
            // Área de contenido: ocupa el espacio sobrante encima del panel de teclas.
            Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
                if (keyboard.visible) {
                    // Remembered per controller, and the pointerInput key is Unit, so the gesture
                    // handler is not restarted on each recomposition while the keyboard stays
                    // visible.
                    val guard = remember(keyboard) { touchKeyboardPointerHandler(keyboard) }
                    // Declared before content, so content is drawn above this layer.
                    Box(
                        Modifier.fillMaxSize().pointerInput(Unit, guard)
                    )
                }
                content()
            }
            if (keyboard.visible) {
                // Any kind other than NUMERIC gets the QWERTY panel.
                if (keyboard.kind == TouchKeyboardKind.NUMERIC) {
                    IxnetraNumericKeypad(keyboard, modifier = Modifier.fillMaxWidth())
                } else {
                    IxnetraQwertyKeyboard(keyboard, modifier = Modifier.fillMaxWidth())
                }
            }
        }
    }
}

/** Toque fuera de los campos, sobre la capa bajo el contenido: cierra el teclado. */
internal fun touchKeyboardPointerHandler(keyboard: TouchKeyboardController) =
    PointerInputEventHandler { detectTapGestures(onTap = { keyboard.dismiss() }) }
