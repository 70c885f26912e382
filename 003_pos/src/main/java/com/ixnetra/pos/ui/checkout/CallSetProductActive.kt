package com.ixnetra.pos.ui.checkout

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.Product
import com.ixnetra.pos.core.model.Venue

/** Flip the backend flag, wrapped for IO. */
internal suspend fun callSetProductActive(
    session: PaymentSession,
    venue: Venue,
    product: Product,
): ApiResult<Unit> =
    session.api.setProductActive(venue.id, product.id, product.active == false, session.token)
