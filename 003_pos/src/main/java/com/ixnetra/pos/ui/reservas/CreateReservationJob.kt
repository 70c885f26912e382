/*
 * Sends one create-reservation request and updates the dialog and screen state from the result.
 * The request runs on the IO dispatcher. On success the create dialog is closed and
 * loadReservationsScreen is called with the shared screen states. On an HTTP or network failure
 * the dialog stays open and a message goes into dialogError. When the request returns a result,
 * dialogBusy is cleared after that branch, so after loadReservationsScreen returns on success.
 */
package com.ixnetra.pos.ui.reservas

import androidx.compose.runtime.MutableState
import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.api.reservationBusinessError
import com.ixnetra.pos.core.model.ClassSession
import com.ixnetra.pos.core.model.CreateReservationBody
import com.ixnetra.pos.core.model.Reservation
import com.ixnetra.pos.core.model.ServiceOption
import com.ixnetra.pos.core.model.WaitlistEntry
import com.ixnetra.pos.ui.checkout.PaymentSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class CreateReservationJob(
    private val session: PaymentSession,
    private val body: CreateReservationBody,
    private val showCreate: MutableState<Boolean>,
    private val classProducts: List<ServiceOption>,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val viewMode: MutableState<ResvView>,
    private val waitlist: MutableState<List<WaitlistEntry>>,
    private val weekStartMillis: MutableState<Long>,
    private val weekList: MutableState<List<Reservation>>,
    private val dayMillis: MutableState<Long>,
    private val classes: MutableState<List<ClassSession>>,
    private val list: MutableState<List<Reservation>>,
    private val dialogError: MutableState<String?>,
    private val dialogBusy: MutableState<Boolean>,
) {
    /**
     * Callers must invoke this with a CoroutineScope receiver, for example inside a launch block,
     * and it suspends until the request finishes.
     */
    suspend fun CoroutineScope.run() {
        // withContext moves the API call off the caller's thread and then resumes on the caller's
        // dispatcher, so the state writes below happen there.
        val resp = withContext(Dispatchers.IO) {
            session.api.createReservation(session.venue.id, session.token, body)
        }
        // Failures keep the dialog open and show a message there: the server's business message,
        // else one with the status code, for example "(409)".
        when (resp) {
            is ApiResult.Ok -> {
                // Success closes the create dialog first, then refreshes the screen's lists
                // through the same shared states.
                showCreate.value = false
                loadReservationsScreen(
                    classProducts, loading, error, viewMode, session, waitlist, weekStartMillis,
                    weekList, dayMillis, classes, list,
                )
            }
            is ApiResult.HttpError -> dialogError.value = resp.reservationBusinessError()?.message
                ?: "No se pudo crear la reserva (${resp.code})"
            is ApiResult.NetworkError -> dialogError.value = "Sin conexión"
        }
        // The when has no early return, so this line runs after each of the three result branches.
        dialogBusy.value = false
    }
}
