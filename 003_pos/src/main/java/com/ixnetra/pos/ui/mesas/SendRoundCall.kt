package com.ixnetra.pos.ui.mesas

import com.ixnetra.pos.core.model.CreateKdsBody
import com.ixnetra.pos.ui.checkout.PaymentSession

/** Envía una ronda a cocina como pedido KDS. Silencioso si falla la red. */
internal class SendRoundCall(
    private val session: PaymentSession,
    private val body: CreateKdsBody,
) {
    /**
     * The response and any exception are both dropped, so callers never learn whether the round
     * was sent.
     */
    suspend operator fun invoke() {
        runCatching { session.api.createKdsOrder(session.venue.id, session.token, body) }
    }
}
