/*
 * Forwards the floor-loading state holders, session and cache to loadFloor and returns whatever it
 * returns.
 */
package com.ixnetra.pos.ui.mesas

import androidx.compose.runtime.MutableState
import com.ixnetra.pos.core.model.FloorElementInfo
import com.ixnetra.pos.core.model.TableInfo
import com.ixnetra.pos.core.sync.FloorCache
import com.ixnetra.pos.ui.checkout.PaymentSession

/**
 * Arguments are positional, so loadingFloor and fromCache, both MutableState<Boolean>, would swap
 * silently if loadFloor's order changed.
 */
internal suspend fun loadMesasFloor(
    loadingFloor: MutableState<Boolean>,
    error: MutableState<String?>,
    session: PaymentSession,
    tables: MutableState<List<TableInfo>>,
    fromCache: MutableState<Boolean>,
    elements: MutableState<List<FloorElementInfo>>,
    cache: FloorCache,
) = loadFloor(loadingFloor, error, session, tables, fromCache, elements, cache)
