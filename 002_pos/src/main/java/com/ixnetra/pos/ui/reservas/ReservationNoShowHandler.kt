/*
 * Turns a no-show action on a reservation into a mark-no-show request. It mirrors the arrived
 * handler, with the same captured states and the same call to reservationsScreenAct. Only the
 * label "No llegó" and the API block differ.
 */
package com.ixnetra.pos.ui.reservas

import androidx.compose.runtime.MutableState
import com.ixnetra.pos.core.model.ClassSession
import com.ixnetra.pos.core.model.Reservation
import com.ixnetra.pos.core.model.ServiceOption
import com.ixnetra.pos.core.model.WaitlistEntry
import com.ixnetra.pos.ui.checkout.PaymentSession
import kotlinx.coroutines.CoroutineScope

class ReservationNoShowHandler(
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
        // The block calls markReservationNoShow with venue id, reservation id and token in that
        // order. The same-typed state arguments must stay in the callee's positions, because a
        // swap would still compile.
        reservationsScreenAct(
            scope, busyState, errorState,
            classProducts, loadingState, viewModeState, session,
            waitlistState, weekStartMillisState, weekListState, dayMillisState, classesState, listState, "No llegó",
        ) { session.api.markReservationNoShow(session.venue.id, id, session.token) }
    }
}
