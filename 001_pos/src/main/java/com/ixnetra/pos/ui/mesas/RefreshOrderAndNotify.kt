/*
 * Refreshes the order through refreshOrder and, only when that returns a non-null order, passes
 * the result to onOrderChanged.
 */
package com.ixnetra.pos.ui.mesas

import com.ixnetra.pos.core.model.TpvOrder
import com.ixnetra.pos.ui.checkout.PaymentSession

internal suspend fun refreshOrderAndNotify(
    onOrderChanged: (TpvOrder) -> Unit, session: PaymentSession, order: TpvOrder
) {
    refreshOrder(onOrderChanged, session, order)?.let(onOrderChanged)
}
