/*
 * Feeds pointer activity into the shared IdleStamp, but only when auto-lock minutes are positive;
 * zero or less tracks nothing.
 */
package com.ixnetra.pos.ui.shell

import com.ixnetra.pos.core.printing.PosSettings

import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.autoLockHandler(settings: PosSettings, lastActivity: IdleStamp) {
    if (settings.autoLockMinutes > 0) awaitPointerEventScope { trackActivity(lastActivity) }
}
