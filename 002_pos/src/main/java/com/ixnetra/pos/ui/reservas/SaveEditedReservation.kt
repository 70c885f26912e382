/*
 * Sends an edited reservation to the API, then either clears the edit and reloads the whole
 * reservations screen, or writes a message into the dialog's error state. The dialog's busy flag
 * is cleared once any result kind is handled.
 */
package com.ixnetra.pos.ui.reservas

import androidx.compose.runtime.MutableState
import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.ClassSession
import com.ixnetra.pos.core.model.Reservation
import com.ixnetra.pos.core.model.ServiceOption
import com.ixnetra.pos.core.model.UpdateReservationBody
import com.ixnetra.pos.core.model.WaitlistEntry
import com.ixnetra.pos.ui.checkout.PaymentSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun saveEditedReservation(
    session: PaymentSession,
    r: Reservation,
    body: UpdateReservationBody,
    editingResv: MutableState<Reservation?>,
    classProducts: List<ServiceOption>,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    viewMode: MutableState<ResvView>,
    waitlist: MutableState<List<WaitlistEntry>>,
    weekStartMillis: MutableState<Long>,
    weekList: MutableState<List<Reservation>>,
    dayMillis: MutableState<Long>,
    classes: MutableState<List<ClassSession>>,
    list: MutableState<List<Reservation>>,
    dialogError: MutableState<String?>,
    dialogBusy: MutableState<Boolean>,
) {
    // The update runs on Dispatchers.IO, and the result is handled back on the caller's
    // dispatcher, where the state writes happen.
    when (val res = withContext(Dispatchers.IO) {
        session.api.updateReservation(session.venue.id, r.id, session.token, body)
    }) {
        is ApiResult.Ok -> {
            editingResv.value = null
            loadReservationsScreen(classProducts, loading, error, viewMode, session, waitlist, weekStartMillis, weekList, dayMillis, classes, list)
        }
        is ApiResult.HttpError -> dialogError.value = "Editar: no se pudo (${res.code})"
        is ApiResult.NetworkError -> dialogError.value = "Sin conexión"
    }
    // This runs after the reload finishes on success, so the busy flag stays set while the screen
    // data is refetched.
    dialogBusy.value = false
}
