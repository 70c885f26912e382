package com.ixnetra.pos.ui.caja

import com.ixnetra.pos.ui.checkout.PaymentSession

/**
 * Manual sync: pushes pending work right away, then refreshes the pending
 * count so the badge shows what is left after the sync.
 */
internal suspend fun syncAndRefreshCount(session: PaymentSession) {
    session.sync.syncNow()
    // Must follow syncNow so the count reflects what is left.
    session.sync.refreshCount()
}
