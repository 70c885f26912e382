package com.ixnetra.pos.ui.ventas

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.IssueItemRefundBody
import com.ixnetra.pos.core.model.IssueRefundData
import com.ixnetra.pos.ui.checkout.PaymentSession

/**
 * Emite la devolución por ítem con la API y el token de la sesión, en el venue actual. El body lo arma el
 * llamador ([IssueItemRefundBody]).
 *
 * Devuelve el [ApiResult] con los datos del reembolso.
 */
suspend fun PaymentSession.issueItemRefundResult(
    paymentId: String,
    body: IssueItemRefundBody,
): ApiResult<IssueRefundData> =
    api.issueItemRefund(venue.id, paymentId, token, body)
