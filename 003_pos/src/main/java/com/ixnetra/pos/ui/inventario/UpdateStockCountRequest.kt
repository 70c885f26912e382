/*
 * Sends the edited count to the API for the session's venue, with a payload that body builds from
 * the count state and typed quantities.
 */
package com.ixnetra.pos.ui.inventario

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.StockCount
import com.ixnetra.pos.ui.checkout.PaymentSession

/**
 * The path id comes from c, while the payload comes from count and typed.
 */
internal suspend fun updateStockCountRequest(
    session: PaymentSession,
    c: StockCount,
    count: MutableState<StockCount>,
    typed: SnapshotStateMap<String, String>,
): ApiResult<Unit> = session.api.updateStockCount(session.venue.id, c.id, session.token, body(count, typed))
