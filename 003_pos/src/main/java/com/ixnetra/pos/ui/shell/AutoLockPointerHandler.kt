/*
 * Pointer-input handler that, while auto-lock is on, hands pointer events to trackActivity so
 * lastActivity keeps the time of the latest input.
 */
package com.ixnetra.pos.ui.shell

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

import com.ixnetra.pos.core.printing.PosSettings

/** Reinicia el contador de auto-bloqueo con cualquier toque/raton del cajero. */
internal class AutoLockPointerHandler(
    private val settings: PosSettings,
    private val lastActivity: MutableState<Long>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Zero or negative minutes means auto-lock is off, so no events are watched and
        // lastActivity stays unchanged.
        if (settings.autoLockMinutes > 0) {
            awaitPointerEventScope { trackActivity(lastActivity) }
        }
    }
}
