package com.ixnetra.pos.designsystem.components.keyboard

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Estado del teclado en pantalla + a qué campo está atado.
 *
 * Se comparte vía [LocalTouchKeyboard]. Un campo se engancha pidiendo el teclado ([request]);
 * el dueño libera ([dismissIfOwner]). [press] aplica el toque al campo activo a través
 * de [applyKey].
 */
class TouchKeyboardController {
  var visible: Boolean by mutableStateOf(false)
    private set

  var kind: TouchKeyboardKind by mutableStateOf(TouchKeyboardKind.NUMERIC)
    private set

  /** Mayúscula activa; [TouchKey.Shift] la alterna. */
  var shifted: Boolean by mutableStateOf(false)
    private set

  private var value: () -> String = { "" }
  private var onChange: (String) -> Unit = {}
  private var owner: Any? = null

  /**
   * Ata el teclado a un campo y lo muestra. [currentValue] se relee en cada [press] para que todas
   * las teclas construyan sobre el valor vigente.
   */
  fun request(
    owner: Any,
    kind: TouchKeyboardKind,
    currentValue: () -> String,
    onValueChange: (String) -> Unit,
  ) {
    this.owner = owner
    this.value = currentValue
    this.onChange = onValueChange
    this.kind = kind
    // Shift resets on every request, so each newly bound field starts unshifted.
    shifted = false
    visible = true
  }

  /** Oculta el teclado solo si [owner] es el dueño actual. */
  fun dismissIfOwner(owner: Any) {
    // Compared with ==. A field releasing the keyboard cannot hide it once another field has
    // requested it since.
    if (this.owner == owner) dismiss()
  }

  fun dismiss() {
    visible = false
    owner = null
  }

  fun press(key: TouchKey) {
    // Done and Shift change only controller state. Other keys rebuild the text from a fresh
    // value() call, so consecutive presses never work from a stale copy.
    when (key) {
      is TouchKey.Done -> dismiss()
      is TouchKey.Shift -> shifted = !shifted
      else -> onChange(applyKey(value(), key, kind))
    }
  }
}
