package com.ixnetra.pos.ui.mesas

import androidx.compose.runtime.MutableState
import com.ixnetra.pos.core.model.FloorElementInfo
import com.ixnetra.pos.core.model.TableInfo
import com.ixnetra.pos.core.sync.FloorCache
import com.ixnetra.pos.ui.checkout.PaymentSession

/**
 * Forwards every argument unchanged to loadFloor in the same order; nothing is returned, so any outcome
 * can only show through the MutableState parameters.
 */
suspend fun mesasLoadFloor(loadingFloor: MutableState<Boolean>, error: MutableState<String?>, session: PaymentSession, tables: MutableState<List<TableInfo>>, fromCache: MutableState<Boolean>, elements: MutableState<List<FloorElementInfo>>, floorCache: FloorCache) {
    loadFloor(loadingFloor, error, session, tables, fromCache, elements, floorCache)
}
