/*
 * Saves the edited reservation to the server and, on success, clears the edit state and refreshes
 * the reservation views through reload. Most of the MutableState parameters are the screen's
 * shared state and are only passed through to reload. This function writes only editingResv,
 * dialogError and dialogBusy itself.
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

// Guarda cambios del dialog de edición y recarga.
private suspend fun editReservation(
    session: PaymentSession,
    r: Reservation,
    body: UpdateReservationBody,
    editingResv: MutableState<Reservation?>,
    classProducts: List<ServiceOption>,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    viewMode: MutableState<ResvView>,
    waitlist: MutableState<List<WaitlistEntry>?>,
    weekStartMillis: MutableState<Long>,
    weekList: MutableState<List<Reservation>?>,
    dayMillis: MutableState<Long>,
    classes: MutableState<List<ClassSession>?>,
    list: MutableState<List<Reservation>?>,
    dialogError: MutableState<String?>,
    dialogBusy: MutableState<Boolean>,
) {
    // The update runs on the IO dispatcher so the network call stays off the caller's thread. The
    // result is then matched as Ok, HttpError or NetworkError.
    when (val res = withContext(Dispatchers.IO) {
        session.api.updateReservation(session.venue.id, r.id, body, session.token)
    }) {
        is ApiResult.Ok -> {
            // editingResv is cleared only on success, so after a failure the reservation stays
            // selected while the error shows.
            editingResv.value = null
            reload(classProducts, loading, error, viewMode, session, waitlist,
                weekStartMillis, weekList, dayMillis, classes, list)
        }
        is ApiResult.HttpError -> dialogError.value = "Editar: no se pudo (${res.code})"
        is ApiResult.NetworkError -> dialogError.value = "Sin conexión"
    }
    // This runs after every branch, so dialogBusy is released on success and after both kinds of
    // error.
    dialogBusy.value = false
}
