/*
 * Records a split-bill payment from the table panel. Three per-mode callbacks (per product, equal
 * parts, custom amount) each take the tip from splitTipCents using the amount and the current tip
 * percentage. Each passes its split type and extra fields to charge. charge uses the shared busy
 * flag to stop a second submission, builds a RecordPaymentBody and calls
 * ChargeInteractor.chargeCard on the IO dispatcher. The busy, error and tipPct Compose states are
 * shared by all these functions and are read and written through the v and set extensions.
 */
package com.ixnetra.pos.ui.mesas

import androidx.compose.runtime.MutableState
import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.RecordPaymentBody
import com.ixnetra.pos.core.model.TpvOrder
import com.ixnetra.pos.core.model.newIdempotencyId
import com.ixnetra.pos.ui.checkout.PaymentSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// ── Read accessors for the panel's Compose state. ──
private val MutableState<SplitMode>.v get() = value
private val MutableState<Boolean>.v get() = value
private val MutableState<String?>.v get() = value
private val MutableState<Int>.v get() = value

// ── Write accessors for callback lambdas. ──
private fun MutableState<SplitMode>.set(m: SplitMode) { value = m }
private fun MutableState<Boolean>.set(b: Boolean) { value = b }
private fun MutableState<String?>.set(s: String?) { value = s }
private fun MutableState<Int>.set(i: Int) { value = i }

/**
 * Records a split payment for [order]. Does nothing when the amount isn't positive or a
 * charge is already running; on success the tip is reset and [onPaid] runs, otherwise
 * [error] receives a message.
 */
private fun charge(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
    session: PaymentSession,
    onPaid: () -> Unit,
    order: TpvOrder,
    tipPct: MutableState<Int>,
    amountCents: Int,
    splitType: String,
    tipCents: Int = 0,
    paidProductsId: List<String> = emptyList(),
    partySize: Int? = null,
    payedFor: Int? = null,
) {
    // A zero or negative amount, or a charge already in flight, returns before any state changes,
    // so a double tap sends no second request.
    if (amountCents <= 0 || busy.v) return
    // busy is set synchronously, before the coroutine launches, so a repeated call on the same
    // thread already finds it true.
    busy.set(true)
    // Clears the last failure message so it isn't shown during the new attempt.
    error.set(null)
    scope.launch {
        // Each call to charge makes a new idempotency key, so a retry after a failure is sent with
        // a different key.
        val body = RecordPaymentBody(
            venueId = session.venue.id,
            amount = amountCents,
            tip = tipCents,
            splitType = splitType,
            staffId = session.staffId,
            paidProductsId = paidProductsId,
            equalPartsPartySize = partySize,
            equalPartsPayedFor = payedFor,
            idempotencyKey = newIdempotencyId(),
        )
        // The network call runs on IO, and the result is handled back in the scope's own context.
        val result = withContext(Dispatchers.IO) {
            ChargeInteractor.chargeCard(
                session = session,
                order = order,
                body = body,
            )
        }
        // busy is cleared before the result is checked, whatever the outcome, so the user can try
        // again after an error.
        busy.set(false)
        // On success the tip percentage goes back to 0 before onPaid runs. An HTTP error shows its
        // status code and at most 140 characters of the response body.
        when (result) {
            is ApiResult.Ok -> { tipPct.set(0); onPaid() }
            is ApiResult.HttpError -> error.set(
                "No se pudo cobrar (${result.code}): ${result.body.take(140)}",
            )
            is ApiResult.NetworkError -> error.set(
                "Sin conexión — no se registró el pago",
            )
        }
    }
}

// ── Callbacks for the split steps: tip selection and one charge per split mode. ──

private fun onTipPctChanged(tipPct: MutableState<Int>, pct: Int) {
    tipPct.set(pct)
}

/**
 * Sends the chosen product ids. Party size and paid shares stay null.
 */
private fun chargePerProduct(
    tipPct: MutableState<Int>,
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
    session: PaymentSession,
    onPaid: () -> Unit,
    order: TpvOrder,
    amount: Int,
    ids: List<String>,
) {
    charge(
        scope = scope,
        busy = busy,
        error = error,
        session = session,
        onPaid = onPaid,
        order = order,
        tipPct = tipPct,
        amountCents = amount,
        splitType = "PERPRODUCT",
        tipCents = splitTipCents(amount, tipPct.v),
        paidProductsId = ids,
    )
}

/**
 * n is sent as the party size and shares as the number of parts paid. The caller supplies the
 * amount already worked out.
 */
private fun chargeEqualParts(
    tipPct: MutableState<Int>,
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
    session: PaymentSession,
    onPaid: () -> Unit,
    order: TpvOrder,
    amount: Int,
    n: Int,
    shares: Int,
) {
    charge(
        scope = scope,
        busy = busy,
        error = error,
        session = session,
        onPaid = onPaid,
        order = order,
        tipPct = tipPct,
        amountCents = amount,
        splitType = "EQUALPARTS",
        tipCents = splitTipCents(amount, tipPct.v),
        partySize = n,
        payedFor = shares,
    )
}

/**
 * Sends only the amount and tip, with no product list or party fields.
 */
private fun chargeCustomAmount(
    tipPct: MutableState<Int>,
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
    session: PaymentSession,
    onPaid: () -> Unit,
    order: TpvOrder,
    amount: Int,
) {
    charge(
        scope = scope,
        busy = busy,
        error = error,
        session = session,
        onPaid = onPaid,
        order = order,
        tipPct = tipPct,
        amountCents = amount,
        splitType = "CUSTOMAMOUNT",
        tipCents = splitTipCents(amount, tipPct.v),
    )
}
