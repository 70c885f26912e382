package com.ixnetra.pos.ui.caja

import com.ixnetra.pos.ui.checkout.PaymentSession

/** Push pending changes now, then refresh the count. */
internal suspend fun syncAndCount(session: PaymentSession) {
    // Sync runs first, so the count reflects changes just pushed.
    session.sync.syncNow()
    session.sync.refreshCount()
}
