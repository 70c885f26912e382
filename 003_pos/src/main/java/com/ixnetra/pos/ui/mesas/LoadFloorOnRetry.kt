/*
 * Performs the floor load triggered by a retry, passing identical arguments to loadFloor, so a
 * retry repeats exactly what entry does and any change to loading belongs in loadFloor.
 */
package com.ixnetra.pos.ui.mesas

import androidx.compose.runtime.MutableState
import com.ixnetra.pos.core.model.FloorElementInfo
import com.ixnetra.pos.core.model.TableInfo
import com.ixnetra.pos.core.sync.FloorCache
import com.ixnetra.pos.ui.checkout.PaymentSession

internal suspend fun loadFloorOnRetry(
    loadingFloor: MutableState<Boolean>, error: MutableState<String?>, session: PaymentSession,
    tables: MutableState<List<TableInfo>>, fromCache: MutableState<Boolean>,
    elements: MutableState<List<FloorElementInfo>>, floorCache: FloorCache,
) {
    loadFloor(loadingFloor, error, session, tables, fromCache, elements, floorCache)
}
