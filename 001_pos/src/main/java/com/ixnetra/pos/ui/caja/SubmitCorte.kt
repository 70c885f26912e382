/*
 * Runs the corte flow: the close call and the summary fetch run on the IO dispatcher, and results
 * reach the caller only through the passed setters. Each result branch clears the busy flag. Only
 * a successful close hides the form and moves to the Corte state.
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

/**
 * Submits the declared cash count: closes the shift, best-effort fetches the
 * dashboard payment-method breakdown, builds the corte ticket data and routes
 * to the Corte state. On close failure the form stays open with an error.
 */
internal suspend fun submitCorte(
    session: PaymentSession,
    declared: Double,
    notes: String,
    openShift: ShiftData,
    setShowCorteForm: (Boolean) -> Unit,
    setState: (CajaState) -> Unit,
    setActionError: (String) -> Unit,
    setCorteBusy: (Boolean) -> Unit,
) {
    // Only a failed close stops the corte. A failed summary fetch below just leaves the
    // payment-method list empty.
    when (val res = withContext(Dispatchers.IO) { closeShift(session, openShift, declared, notes) }) {
        is ApiResult.Ok -> {
            val closed = res.value
            // Expected cash is the opening float plus cash payments, e.g. 500 + 1200 = 1700 pesos.
            // Card payments and tips are not added.
            val expected = closed.startingCash.pesos + closed.totalCashPayments.pesos
            // Best-effort dashboard payment-method breakdown for the corte ticket.
            val methodLines = (
                (withContext(Dispatchers.IO) { fetchShiftSummary(session, closed) } as? ApiResult.Ok)
                    ?.value?.paymentMethods
                    ?.map { m -> CorteMethodLine(corteMethodLabel(m.method), m.total.pesos) }
                ) ?: emptyList()
            // difference is declared minus expected, so 1650 declared against 1700 expected gives
            // -50. A surplus comes out positive.
            val corte = CorteData(
                venueName = session.venue.name,
                startedAt = closed.startTime,
                startingCash = closed.startingCash.pesos,
                totalSales = closed.totalSales.pesos,
                totalCash = closed.totalCashPayments.pesos,
                totalCard = closed.totalCardPayments.pesos,
                totalTips = closed.totalTips.pesos,
                totalOrders = closed.totalOrders ?: 0,
                cashExpected = expected,
                cashDeclared = declared,
                difference = declared - expected,
                notes = notes.takeIf { it.isNotBlank() },
                paymentMethods = methodLines,
            )
            setShowCorteForm(false)
            setState(CajaState.Corte(closed, corte))
            setCorteBusy(false)
        }

        is ApiResult.HttpError -> {
            // The server body is cut to its first 140 characters to keep the message short.
            setActionError("No se pudo cerrar (${res.code}): ${res.body.take(140)}")
            setCorteBusy(false)
        }

        is ApiResult.NetworkError -> {
            // The form is not hidden here, so the user can submit again once back online.
            setActionError("Sin conexión — el corte requiere internet")
            setCorteBusy(false)
        }
    }
}
