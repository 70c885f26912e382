/*
 * Turns a reservation id into a check-in request for the screen. Each call builds a lambda around
 * checkInReservation and passes it to act, together with the shared screen states and the label
 * "Llégo". The handler holds only references it forwards, so one instance can be reused for any
 * id.
 */
package com.ixnetra.pos.ui.reservas

import androidx.compose.runtime.MutableState
import com.ixnetra.pos.core.model.ClassSession
import com.ixnetra.pos.core.model.Reservation
import com.ixnetra.pos.core.model.ServiceOption
import com.ixnetra.pos.core.model.WaitlistEntry
import com.ixnetra.pos.ui.checkout.PaymentSession
import kotlinx.coroutines.CoroutineScope

internal class MarkArrivedHandler(
    private val session: PaymentSession,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val classProducts: List<ServiceOption>,
    private val loading: MutableState<Boolean>,
    private val viewMode: MutableState<ResvView>,
    private val waitlist: MutableState<List<WaitlistEntry>>,
    private val weekStartMillis: MutableState<Long>,
    private val weekList: MutableState<List<Reservation>>,
    private val dayMillis: MutableState<Long>,
    private val classes: MutableState<List<ClassSession>>,
    private val list: MutableState<List<Reservation>>,
) : (String) -> Unit {
    /**
     * The lambda is only created here, capturing id, and handed to act. MarkNoShowHandler does the
     * same with a MarkNoShowCall object instead of a lambda.
     */
    override fun invoke(id: String) {
        act(
            scope, busy, error, classProducts, loading, viewMode, session, waitlist, weekStartMillis,
            weekList, dayMillis, classes, list, "Llegó",
            { session.api.checkInReservation(session.venue.id, id, session.token) },
        )
    }
}
