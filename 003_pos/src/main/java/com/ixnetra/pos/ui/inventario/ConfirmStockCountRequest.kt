/*
 * Sends the confirm call for count c, using the session's venue id and token, and returns the
 * ApiResult unchanged.
 */
package com.ixnetra.pos.ui.inventario

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.StockCount
import com.ixnetra.pos.ui.checkout.PaymentSession

internal suspend fun confirmStockCountRequest(session: PaymentSession, c: StockCount): ApiResult<Unit> =
    session.api.confirmStockCount(session.venue.id, c.id, session.token)
