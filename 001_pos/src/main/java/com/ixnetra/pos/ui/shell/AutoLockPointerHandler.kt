/*
 * Hooks pointer input so that, only while auto-lock minutes are above zero, every touch writes the
 * current time into the shared lastActivity state used for inactivity locking.
 */
package com.ixnetra.pos.ui.shell

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

import com.ixnetra.pos.core.printing.PosSettings

// Inactividad (solo con auto-lock ON): cualquier toque actualiza la última actividad.
internal class AutoLockPointerHandler(
    private val settings: PosSettings,
    private val lastActivity: MutableState<Long>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // The setting is checked once when input handling starts; at 0 minutes no tracker runs and
        // lastActivity is never updated.
        if (settings.autoLockMinutes > 0) awaitPointerEventScope { trackLastActivity(lastActivity) }
    }
}
