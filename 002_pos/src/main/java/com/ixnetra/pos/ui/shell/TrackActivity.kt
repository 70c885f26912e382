package com.ixnetra.pos.ui.shell

import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

import com.ixnetra.pos.core.util.nowEpochMillis

/**
 * Passively observes pointer activity to reset the idle timer. Uses the Initial pass and never
 * consumes events, so clicks inside the UI keep working normally.
 */
internal suspend fun AwaitPointerEventScope.trackActivity(lastActivity: IdleStamp) {
    // Loops until the surrounding pointer-input coroutine is cancelled. Any pointer event of any
    // kind refreshes the stamp.
    while (true) {
        awaitPointerEvent(PointerEventPass.Initial)
        lastActivity.atMillis = nowEpochMillis()
    }
}
