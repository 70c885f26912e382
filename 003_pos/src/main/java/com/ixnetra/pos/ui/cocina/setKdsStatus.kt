package com.ixnetra.pos.ui.cocina

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.KdsOrderDto
import com.ixnetra.pos.ui.checkout.PaymentSession

/** Sends the ticket's next KDS status to the backend. */
private suspend fun setKdsStatus(session: PaymentSession, order: KdsOrderDto, next: String): ApiResult<Unit> =
    session.api.updateKdsStatus(session.venue.id, order.id, session.token, next)
