/*
 * Performs the floor load used when the screen is entered, delegating all work to loadFloor with
 * the same state holders, session and cache, so it behaves exactly like the retry path.
 */
package com.ixnetra.pos.ui.mesas

import androidx.compose.runtime.MutableState
import com.ixnetra.pos.core.model.FloorElementInfo
import com.ixnetra.pos.core.model.TableInfo
import com.ixnetra.pos.core.sync.FloorCache
import com.ixnetra.pos.ui.checkout.PaymentSession

internal suspend fun loadFloorOnEntry(
    loadingFloor: MutableState<Boolean>, error: MutableState<String?>, session: PaymentSession,
    tables: MutableState<List<TableInfo>>, fromCache: MutableState<Boolean>,
    elements: MutableState<List<FloorElementInfo>>, floorCache: FloorCache,
) {
    loadFloor(loadingFloor, error, session, tables, fromCache, elements, floorCache)
}
