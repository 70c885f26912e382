package com.ixnetra.pos.ui.reservas

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.ixnetra.pos.core.auth.Permissions
import com.ixnetra.pos.core.model.ClassSession
import com.ixnetra.pos.core.model.Reservation
import com.ixnetra.pos.core.model.ServiceOption
import com.ixnetra.pos.core.model.WaitlistEntry
import com.ixnetra.pos.ui.checkout.PaymentSession
import kotlinx.coroutines.CoroutineScope

/**
 * Content of one row of the classes list: a [ClassSessionCard] for the session at the given index,
 * with its handlers remembered per row.
 */
internal class ClassSessionItemContent(
    private val items: List<ClassSession>,
    private val paymentSession: PaymentSession,
    private val coroutineScope: CoroutineScope,
    private val classProducts: List<ServiceOption>,
    private val busy: MutableState<Boolean>,
    private val dialogBusy: MutableState<Boolean>,
    private val dialogError: MutableState<String?>,
    private val enrolling: MutableState<ClassSession?>,
    private val error: MutableState<String?>,
    private val loading: MutableState<Boolean>,
    private val viewMode: MutableState<ResvView>,
    private val waitlist: MutableState<List<WaitlistEntry>>,
    private val weekStartMillis: MutableState<Long>,
    private val weekList: MutableState<List<Reservation>>,
    private val dayMillis: MutableState<Long>,
    private val classes: MutableState<List<ClassSession>>,
    private val list: MutableState<List<Reservation>>,
    private val editingClass: MutableState<ClassSession?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    /**
     * itemScope is unused. The class exists only to match the item content signature of the lazy
     * list.
     */
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        // index comes from the lazy list and must lie within items. If the list is shorter than
        // the item count given to the lazy list, this lookup throws.
        val cls = items[index]
        // Reading busy during composition makes every row recompose when any action flips it, so
        // all rows see the new value together.
        val isBusy = busy.value
        val canReservations = Permissions.canReservations(paymentSession.role)
        // Each remember is keyed on the captured values that can change between compositions.
        // Opens the enroll dialog for this class with a clean dialog state.
        val onEnroll = remember(cls) {
            {
                dialogBusy.value = false
                dialogError.value = null
                enrolling.value = cls
            }
        }
        // Rebuilt when the row shows a different session, so cancelling never acts on the session
        // the row held before.
        val onCancel = remember(coroutineScope, paymentSession, classProducts, cls) {
            CancelSessionAction(cls, coroutineScope, busy, error, paymentSession, classProducts, loading, viewMode, waitlist, weekStartMillis, weekList, dayMillis, classes, list)
        }
        // This action is built without cls (it takes the attendee's id), so the same instance is
        // kept when this row moves to another session.
        val onMarkAttended = remember(coroutineScope, paymentSession, classProducts) {
            MarkArrivedHandler(paymentSession, coroutineScope, busy, error, classProducts, loading, viewMode, waitlist, weekStartMillis, weekList, dayMillis, classes, list)
        }
        // Like onMarkAttended, this action (attendee no-show) is not tied to cls.
        val onNoShow = remember(coroutineScope, paymentSession, classProducts) {
            MarkNoShowHandler(paymentSession, coroutineScope, busy, error, classProducts, loading, viewMode, waitlist, weekStartMillis, weekList, dayMillis, classes, list)
        }
        // Opens the edit dialog for this class with a clean dialog state.
        val onEdit = remember(cls) {
            {
                dialogBusy.value = false
                dialogError.value = null
                editingClass.value = cls
            }
        }
        // Removes an attendee of this class; keyed on cls for the same reason as onCancel.
        val onRemove = remember(coroutineScope, paymentSession, classProducts, cls) {
            RemoveAttendee(cls, coroutineScope, busy, error, paymentSession, classProducts, loading, viewMode, waitlist, weekStartMillis, weekList, dayMillis, classes, list)
        }
        ClassSessionCard(
            cls,
            isBusy,
            canReservations,
            onEnroll,
            onCancel,
            onMarkAttended,
            onNoShow,
            onEdit,
            onRemove
        )
    }
}
