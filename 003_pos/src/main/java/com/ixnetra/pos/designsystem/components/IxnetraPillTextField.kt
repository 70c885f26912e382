/*
 * Wraps a single-line OutlinedTextField in a pill shape. It can also hand the field to an
 * on-screen touch keyboard when one is provided and touch mode is on. On focus it calls request
 * with an owner token, a kind from kindFor(keyboardType), a getter for the current value and a
 * setter that forwards to the current onValueChange. The hold is released in three cases: when
 * focus is lost, when the field leaves composition, and when the provided keyboard instance
 * changes.
 */
package com.ixnetra.pos.designsystem.components

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.VisualTransformation
import com.ixnetra.pos.designsystem.components.keyboard.LocalTouchKeyboard
import com.ixnetra.pos.designsystem.components.keyboard.LocalTouchMode
import com.ixnetra.pos.designsystem.components.keyboard.kindFor

/**
 * Campo de texto de una línea con forma de píldora.
 *
 * En modo táctil ([LocalTouchMode]) el campo pide el teclado en pantalla ([LocalTouchKeyboard])
 * al tomar el foco, del tipo que da [keyboardType], y lo libera al perderlo.
 */
@Composable
fun IxnetraPillTextField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String? = null,
    modifier: Modifier = Modifier,
    label: String? = null,
    enabled: Boolean = true,
    isError: Boolean = false,
    keyboardType: KeyboardType = KeyboardType.Text,
    visualTransformation: VisualTransformation = VisualTransformation.None,
) {
    val keyboard = LocalTouchKeyboard.current
    val touchMode = LocalTouchMode.current
    // A per-instance token passed to both request and dismissIfOwner. remember keeps the same
    // object across recompositions, so both calls name the same owner.
    val owner = remember { Any() }
    // The getter and setter given to the keyboard can outlive the recomposition that built them.
    // Reading through rememberUpdatedState makes them return the latest value and call the latest
    // callback instead of stale captures.
    val currentValue by rememberUpdatedState(value)
    val currentOnValueChange by rememberUpdatedState(onValueChange)
    // The effect is keyed on keyboard. If the provided keyboard changes, or the field is removed
    // while it holds the keyboard, onDispose releases this owner's hold.
    DisposableEffect(keyboard) { onDispose { keyboard?.dismissIfOwner(owner) } }
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.onFocusChanged { focus ->
            if (keyboard == null || !touchMode) return@onFocusChanged
            if (focus.isFocused) {
                keyboard.request(owner, kindFor(keyboardType), { currentValue }, { currentOnValueChange(it) })
            } else {
                keyboard.dismissIfOwner(owner)
            }
        },
        enabled = enabled,
        label = label?.let { { Text(it) } },
        placeholder = placeholder?.let { { Text(it) } },
        isError = isError,
        visualTransformation = visualTransformation,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        singleLine = true,
        shape = RoundedCornerShape(50),
    )
}
