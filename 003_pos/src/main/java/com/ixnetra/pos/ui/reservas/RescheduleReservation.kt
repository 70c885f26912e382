/*
 * Sends a reschedule request for one reservation off the main thread and maps each of the three
 * ApiResult outcomes onto screen state. On success it drops the rescheduling draft and calls
 * reloadReservations with the list, week, class-day and waitlist states so every view is
 * refetched. On an HTTP or network failure it only writes a message to reschedError. reschedBusy
 * is set back to false after any of the three results.
 */
package com.ixnetra.pos.ui.reservas

import androidx.compose.runtime.MutableState

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.ClassSession
import com.ixnetra.pos.core.model.RescheduleBody
import com.ixnetra.pos.core.model.Reservation
import com.ixnetra.pos.core.model.ServiceOption
import com.ixnetra.pos.core.model.WaitlistEntry
import com.ixnetra.pos.ui.checkout.PaymentSession

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Reagenda; al éxito suelta el borrador y recarga las reservas. */
internal suspend fun rescheduleReservation(
    session: PaymentSession,
    reservation: Reservation,
    body: RescheduleBody,
    rescheduling: MutableState<Reservation?>,
    classProducts: List<ServiceOption>,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    viewMode: MutableState<ResvView>,
    waitlist: MutableState<List<WaitlistEntry>>,
    weekStart: MutableState<Long>,
    weekReservations: MutableState<List<Reservation>>,
    classDay: MutableState<Long>,
    classSessions: MutableState<List<ClassSession>>,
    list: MutableState<List<Reservation>>,
    reschedError: MutableState<String?>,
    reschedBusy: MutableState<Boolean>,
) {
    // The request runs on Dispatchers.IO, and the result is matched back on the caller's context.
    // For example, an HTTP 409 reply becomes "Reagendar: no se pudo (409)".
    when (val res = withContext(Dispatchers.IO) { session.rescheduleReservationRes(reservation.id, body) }) {
        is ApiResult.Ok -> {
            // The draft is cleared only on success; on failure it stays set next to reschedError.
            rescheduling.value = null
            reloadReservations(classProducts, loading, error, viewMode, session, waitlist, weekStart, weekReservations, classDay, classSessions, list)
        }
        is ApiResult.HttpError -> reschedError.value = "Reagendar: no se pudo (${res.code})"
        is ApiResult.NetworkError -> reschedError.value = "Sin conexión"
    }
    // This line is reached for every handled result, so a failed attempt also clears the busy
    // flag.
    reschedBusy.value = false
}
