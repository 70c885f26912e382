/*
 * Closes the open shift on the server and builds a corte to show on screen from the close
 * response. The close request runs first. If it fails, the error text is set, corteBusy is cleared
 * and the function returns. On success, the summary request supplies only the per-method lines,
 * and every total comes from the closed shift.
 */
package com.ixnetra.pos.ui.caja

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.ShiftData
import com.ixnetra.pos.core.model.pesos
import com.ixnetra.pos.core.printing.CorteData
import com.ixnetra.pos.core.printing.CorteMethodLine
import com.ixnetra.pos.ui.checkout.PaymentSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Closes the shift (server), builds the corte payload from the staff's inputs and
 * the close response, then shows the corte on screen. */
internal suspend fun confirmCorte(
    session: PaymentSession,
    declared: Double,
    notes: String,
    s: CajaState,
    showCorteForm: androidx.compose.runtime.MutableState<Boolean>,
    state: androidx.compose.runtime.MutableState<CajaState>,
    actionError: androidx.compose.runtime.MutableState<String?>,
    corteBusy: androidx.compose.runtime.MutableState<Boolean>,
) {
    // closeShift casts s to CajaState.Open, so call this only while the shift is open.
    val closedRes = withContext(Dispatchers.IO) { closeShift(session, s, declared, notes) }
    val closed: ShiftData = when (closedRes) {
        is ApiResult.Ok -> closedRes.value
        is ApiResult.HttpError -> { actionError.value = "No se pudo cerrar (${closedRes.code}): ${closedRes.body.take(140)}"; corteBusy.value = false; return }
        is ApiResult.NetworkError -> { actionError.value = "Sin conexión — el corte requiere internet"; corteBusy.value = false; return }
    }

    val startingCash = closed.startingCash.pesos
    val cashPayments = closed.totalCashPayments.pesos
    val cardPayments = closed.totalCardPayments.pesos
    val tips = closed.totalTips.pesos
    // Expected drawer cash counts cash only. For example, 500 starting cash plus 1,200 in cash
    // payments gives 1,700, and 1,650 declared gives a difference of -50. Card payments and tips
    // are left out.
    val expected = startingCash + cashPayments
    val total = closed.totalSales.pesos

    // Per-method breakdown; anything but a successful summary leaves it empty.
    val methods: List<CorteMethodLine> = withContext(Dispatchers.IO) { fetchShiftSummary(session, closed) }
        .let { res ->
            if (res is ApiResult.Ok) {
                // A null summary or a null method list also gives an empty breakdown.
                res.value?.paymentMethods?.map { m ->
                    CorteMethodLine(label = corteMethodLabel(m.method), amount = m.total.pesos)
                } ?: emptyList()
            } else emptyList()
        }

    val corte = CorteData(
        venueName = session.venue.name,
        openedAt = closed.startTime,
        startingCash = startingCash,
        totalSales = total,
        cashPayments = cashPayments,
        cardPayments = cardPayments,
        tips = tips,
        totalOrders = closed.totalOrders ?: 0,
        declaredCash = declared,
        expectedCash = expected,
        difference = declared - expected,
        notes = notes.takeIf { it.isNotBlank() },
        methods = methods,
    )

    // Hide the form and show the corte on screen.
    showCorteForm.value = false
    state.value = CajaState.Corte(closed, corte)
    // corteBusy is cleared here, as on each error return, so every normal exit releases it.
    corteBusy.value = false
}
