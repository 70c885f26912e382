package com.ixnetra.pos.ui.checkout

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/** A stock-feedback hint stays visible for 4s, then clears itself. */
internal suspend fun clearStockNoticeAfterDelay(stockNotice: MutableState<String?>) {
    delay(4_000)
    // This clears whatever notice is current, not only the original.
    stockNotice.value = null
}
