/*
 * Turns an arrived action on a reservation into a check-in request. The handler receives a
 * reservation id when invoked. It then passes the screen's shared states, the label "Llegó" and a
 * suspend block that calls checkInReservation to reservationsScreenAct.
 */
package com.ixnetra.pos.ui.reservas

import androidx.compose.runtime.MutableState
import com.ixnetra.pos.core.model.ClassSession
import com.ixnetra.pos.core.model.Reservation
import com.ixnetra.pos.core.model.ServiceOption
import com.ixnetra.pos.core.model.WaitlistEntry
import com.ixnetra.pos.ui.checkout.PaymentSession
import kotlinx.coroutines.CoroutineScope

class ReservationArrivedHandler(
    private val session: PaymentSession,
    private val scope: CoroutineScope,
    private val busyState: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
    private val classProducts: List<ServiceOption>,
    private val loadingState: MutableState<Boolean>,
    private val viewModeState: MutableState<ResvView>,
    private val waitlistState: MutableState<List<WaitlistEntry>>,
    private val weekStartMillisState: MutableState<Long>,
    private val weekListState: MutableState<List<Reservation>>,
    private val dayMillisState: MutableState<Long>,
    private val classesState: MutableState<List<ClassSession>>,
    private val listState: MutableState<List<Reservation>>,
) : (String) -> Unit {
    override fun invoke(id: String) {
        // The reservation id reaches the API only through the captured block, not as an argument
        // to reservationsScreenAct. checkInReservation takes venue id, reservation id, then token,
        // which differs from createReservation, where the token comes before the body.
        reservationsScreenAct(
            scope, busyState, errorState,
            classProducts, loadingState, viewModeState, session,
            waitlistState, weekStartMillisState, weekListState, dayMillisState, classesState, listState, "Llegó",
        ) { session.api.checkInReservation(session.venue.id, id, session.token) }
    }
}
