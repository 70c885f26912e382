package com.ixnetra.pos.ui.mesas

import androidx.compose.runtime.MutableState
import com.ixnetra.pos.core.model.FloorElementInfo
import com.ixnetra.pos.core.model.TableInfo
import com.ixnetra.pos.core.sync.FloorCache
import com.ixnetra.pos.ui.checkout.PaymentSession

/**
 * Same delegation as loadMesasFloor. Keep both argument orders matching loadFloor if its
 * signature changes.
 */
internal suspend fun mesasFloorLoad9(
    loadingFloor: MutableState<Boolean>,
    error: MutableState<String?>,
    session: PaymentSession,
    tables: MutableState<List<TableInfo>>,
    fromCache: MutableState<Boolean>,
    elements: MutableState<List<FloorElementInfo>>,
    cache: FloorCache,
) = loadFloor(loadingFloor, error, session, tables, fromCache, elements, cache)
