package com.ixnetra.pos.ui.checkout

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.LoyaltyConfig

/** Fetch the venue's loyalty config. */
suspend fun fetchLoyaltyConfig(session: PaymentSession): ApiResult<LoyaltyConfig> =
    session.api.loyaltyConfig(session.venue.id, session.token)
