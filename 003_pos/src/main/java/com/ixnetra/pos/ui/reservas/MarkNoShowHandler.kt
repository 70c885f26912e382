/*
 * Turns a reservation id into a no-show request for the screen. It builds a MarkNoShowCall for
 * that id and passes it to act, with the shared screen states and the label "No llegó". It mirrors
 * MarkArrivedHandler, and only the request and the label differ.
 */
package com.ixnetra.pos.ui.reservas

import androidx.compose.runtime.MutableState
import com.ixnetra.pos.core.model.ClassSession
import com.ixnetra.pos.core.model.Reservation
import com.ixnetra.pos.core.model.ServiceOption
import com.ixnetra.pos.core.model.WaitlistEntry
import com.ixnetra.pos.ui.checkout.PaymentSession
import kotlinx.coroutines.CoroutineScope

internal class MarkNoShowHandler(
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
     * A new MarkNoShowCall is built on every call because the id arrives only at invocation, while
     * the session is fixed at construction.
     */
    override fun invoke(id: String) {
        act(
            scope, busy, error, classProducts, loading, viewMode, session, waitlist, weekStartMillis,
            weekList, dayMillis, classes, list, "No llegó", MarkNoShowCall(session, id),
        )
    }
}
