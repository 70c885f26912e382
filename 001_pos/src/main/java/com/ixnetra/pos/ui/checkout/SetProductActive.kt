package com.ixnetra.pos.ui.checkout

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.Product
import com.ixnetra.pos.core.model.Venue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Toggles a product's availability on the server: a product whose `active` is `false` is activated,
 * any other product is deactivated. Runs on [Dispatchers.IO].
 */
internal suspend fun setProductActive(
    session: PaymentSession,
    venue: Venue,
    product: Product
): ApiResult<Unit> = withContext(Dispatchers.IO) {
    // Comparing with `== false` means only an explicit false activates; any other value, including
    // null if nullable, deactivates.
    session.api.setProductActive(venue.id, product.id, product.active == false, session.token)
}
