package com.ixnetra.pos.ui.shell

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

import com.ixnetra.pos.core.util.nowEpochMillis

// Registra toda interacción (en la pasada Initial) para el auto-lock por inactividad.
internal suspend fun AwaitPointerEventScope.trackLastActivity(lastActivity: MutableState<Long>) {
    while (true) {
        // The Initial pass sees each event before child handlers consume it, so button taps still
        // count as activity.
        awaitPointerEvent(PointerEventPass.Initial)
        lastActivity.value = nowEpochMillis()
    }
}
