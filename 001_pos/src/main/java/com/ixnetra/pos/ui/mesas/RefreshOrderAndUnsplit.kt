/*
 * Refreshes the order and clears the splitting flag only when the refreshed order's payment status
 * is the string PAID.
 */
package com.ixnetra.pos.ui.mesas

import androidx.compose.runtime.MutableState
import com.ixnetra.pos.core.model.TpvOrder
import com.ixnetra.pos.ui.checkout.PaymentSession

internal suspend fun refreshOrderAndUnsplit(
    onOrderChanged: (TpvOrder) -> Unit,
    session: PaymentSession,
    order: TpvOrder,
    splitting: MutableState<Boolean>
) {
    // A null refresh result or any other status leaves splitting as it was.
    if (refreshOrder(onOrderChanged, session, order)?.paymentStatus == "PAID") splitting.value = false
}
