package com.ixnetra.pos.ui.checkout

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/** The banner is transient: it clears itself after four seconds. */
private suspend fun clearStockNoticeAfterDelay(stockNoticeState: MutableState<String?>) {
    delay(4_000)
    // This clears unconditionally, so a notice set during the delay is also wiped.
    stockNoticeState.value = null
}
