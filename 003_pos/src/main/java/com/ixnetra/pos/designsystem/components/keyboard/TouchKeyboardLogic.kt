/*
 * Turns one on-screen key press into the next field value and picks a keyboard layout from the
 * platform KeyboardType; both functions are pure and keep no state.
 */
package com.ixnetra.pos.designsystem.components.keyboard

import androidx.compose.ui.text.input.KeyboardType

/** Applies one key to a field value, honouring the field kind's allowed characters. */
internal fun applyKey(current: String, key: TouchKey, kind: TouchKeyboardKind): String =
    when (key) {
        is TouchKey.Char ->
            if (kind == TouchKeyboardKind.NUMERIC) {
                // Numeric fields take digits and at most one decimal point, and drop anything
                // else, so "12.5" plus '.' stays "12.5".
                when {
                    key.c.isDigit() -> current + key.c
                    key.c == '.' && '.' !in current -> current + key.c
                    else -> current
                }
            } else {
                // Text and email kinds append any character unfiltered.
                current + key.c
            }
        is TouchKey.Backspace -> if (current.isEmpty()) current else current.dropLast(1)
        is TouchKey.Clear -> ""
        is TouchKey.Space -> current + " "
        is TouchKey.Done -> current
        is TouchKey.Shift -> current
        else -> current
    }

/** Maps the platform [KeyboardType] to the keyboard kind to show. */
internal fun kindFor(keyboardType: KeyboardType): TouchKeyboardKind = when (keyboardType) {
    // Phone also maps here, so applyKey drops characters such as '+'.
    KeyboardType.Number, KeyboardType.Decimal, KeyboardType.Phone, KeyboardType.NumberPassword ->
        TouchKeyboardKind.NUMERIC
    KeyboardType.Email -> TouchKeyboardKind.EMAIL
    else -> TouchKeyboardKind.TEXT
}
