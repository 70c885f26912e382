/*
 * Wraps a cancel-class action in a zero-argument function object. The constructor captures one
 * class session and the screen's shared MutableState holders. When invoked, it passes them to
 * reservationsScreenCancelSession along with only the class id.
 */
package com.ixnetra.pos.ui.reservas

import androidx.compose.runtime.MutableState
import com.ixnetra.pos.core.model.ClassSession
import com.ixnetra.pos.core.model.Reservation
import com.ixnetra.pos.core.model.ServiceOption
import com.ixnetra.pos.core.model.WaitlistEntry
import com.ixnetra.pos.ui.checkout.PaymentSession
import kotlinx.coroutines.CoroutineScope

class CancelClassSessionAction(
    private val cls: ClassSession,
    private val scope: CoroutineScope,
    private val busyState: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
    private val session: PaymentSession,
    private val classProducts: List<ServiceOption>,
    private val loadingState: MutableState<Boolean>,
    private val viewModeState: MutableState<ResvView>,
    private val waitlistState: MutableState<List<WaitlistEntry>>,
    private val weekStartMillisState: MutableState<Long>,
    private val weekListState: MutableState<List<Reservation>>,
    private val dayMillisState: MutableState<Long>,
    private val classesState: MutableState<List<ClassSession>>,
    private val listState: MutableState<List<Reservation>>,
) : () -> Unit {
    override fun invoke() {
        // Several arguments share a type: busy and loading are both Boolean states, weekList and
        // list are both Reservation lists, and weekStart and day are both Long states. A swapped
        // position would still compile, so keep this order in step with the callee's parameters.
        reservationsScreenCancelSession(
            scope, busyState, errorState, session,
            classProducts, loadingState, viewModeState, waitlistState, weekStartMillisState,
            weekListState, dayMillisState, classesState, listState, cls.id,
        )
    }
}
