/*
 * Stamps lastActivity with the current time on each pointer event until the coroutine is
 * cancelled.
 */
package com.ixnetra.pos.ui.shell

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

import com.ixnetra.pos.core.util.nowEpochMillis

internal suspend fun AwaitPointerEventScope.trackActivity(
    lastActivity: MutableState<Long>,
) {
    // The Initial pass sees events before child handlers do, so taps on buttons also count.
    while (true) { awaitPointerEvent(PointerEventPass.Initial); lastActivity.value = nowEpochMillis() }
}
