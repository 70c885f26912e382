/*
 * Requests the stock counts of the session's venue with the session token and returns the
 * ApiResult as given.
 */
package com.ixnetra.pos.ui.inventario

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.StockCount
import com.ixnetra.pos.ui.checkout.PaymentSession

internal suspend fun fetchStockCounts(session: PaymentSession): ApiResult<List<StockCount>> =
    session.api.stockCounts(session.venue.id, session.token)
