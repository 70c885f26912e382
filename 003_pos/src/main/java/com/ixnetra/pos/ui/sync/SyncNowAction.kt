/*
 * Sets busy during an immediate sync, then increments the reload counter and clears busy.
 */
package com.ixnetra.pos.ui.sync

import androidx.compose.runtime.MutableState

import com.ixnetra.pos.core.sync.SyncManager

internal class SyncNowAction(private val sync: SyncManager, private val busy: MutableState<Boolean>, private val reloadKey: MutableState<Int>) {
    suspend fun run() {
        busy.value = true
        sync.syncNow()
        reloadKey.value++
        busy.value = false
    }
}
