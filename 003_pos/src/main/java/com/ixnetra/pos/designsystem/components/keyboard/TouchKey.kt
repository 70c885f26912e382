package com.ixnetra.pos.designsystem.components.keyboard

/** Teclas táctiles que emite el teclado en pantalla. */
sealed interface TouchKey {
    /** Tecla de carácter. */
    data class Char(val c: kotlin.Char) : TouchKey
    /** Tecla de borrar. */
    data object Backspace : TouchKey
    /** Limpia el campo. */
    data object Clear : TouchKey
    /**
     * Inserts a space. Like Char, Backspace and Clear, it is applied through applyKey rather than
     * by the controller.
     */
    data object Space : TouchKey
    /** "Listo": oculta el teclado. */
    data object Done : TouchKey
    /** Alterna la mayúscula. */
    data object Shift : TouchKey
}
