/*
 * Guards a floor reload so it runs only while the screen is idle, then delegates to loadFloor with
 * the remaining states, session and cache.
 */
package com.ixnetra.pos.ui.mesas

import androidx.compose.runtime.MutableState
import com.ixnetra.pos.core.model.FloorElementInfo
import com.ixnetra.pos.core.model.TableInfo
import com.ixnetra.pos.core.sync.FloorCache
import com.ixnetra.pos.ui.checkout.PaymentSession

/** Recarga el floor solo si no hay cuenta abierta, cubiertos pendientes, mesa ocupada ni edición en curso. */
internal suspend fun loadFloorWhenIdle(
    openBill: MutableState<OpenBill?>, coversFor: MutableState<TableInfo?>, busyTableId: MutableState<String?>,
    editMode: MutableState<Boolean>, editingTable: MutableState<TableInfo?>, loadingFloor: MutableState<Boolean>,
    error: MutableState<String?>, session: PaymentSession, tables: MutableState<List<TableInfo>>,
    fromCache: MutableState<Boolean>, elements: MutableState<List<FloorElementInfo>>, floorCache: FloorCache,
) {
    // All five conditions must hold; if any fails, for example an open bill or a table still being
    // edited, the call returns without touching loading, error or the lists, so the shown tables
    // and elements stay as they are.
    if (openBill.value == null && coversFor.value == null && busyTableId.value == null && !editMode.value && editingTable.value == null) {
        loadFloor(loadingFloor, error, session, tables, fromCache, elements, floorCache)
    }
}
