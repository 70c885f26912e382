package com.ixnetra.pos.ui.mesas

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.ui.checkout.PaymentSession

/** Limpia la mesa de la cuenta. */
suspend fun clearTableCall(session: PaymentSession, bill: OpenBill): ApiResult<Unit> =
    session.api.clearTable(session.venue.id, bill.table.id, session.token)
