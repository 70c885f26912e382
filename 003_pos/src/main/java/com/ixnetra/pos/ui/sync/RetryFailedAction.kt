/*
 * Sets busy while the sync manager retries failed entries, then increments the reload counter and
 * clears busy.
 */
package com.ixnetra.pos.ui.sync

import androidx.compose.runtime.MutableState

import com.ixnetra.pos.core.sync.SyncManager

internal class RetryFailedAction(private val sync: SyncManager, private val busy: MutableState<Boolean>, private val reloadKey: MutableState<Int>) {
    suspend fun run() {
        busy.value = true
        sync.retryFailed()
        reloadKey.value++
        busy.value = false
    }
}
