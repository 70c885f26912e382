package com.ixnetra.pos.ui.reservas

import androidx.compose.runtime.MutableState
import com.ixnetra.pos.core.model.ClassSession
import com.ixnetra.pos.core.model.Reservation
import com.ixnetra.pos.core.model.ServiceOption
import com.ixnetra.pos.core.model.WaitlistEntry
import com.ixnetra.pos.ui.checkout.PaymentSession
import kotlinx.coroutines.CoroutineScope

/**
 * Quitar un atendee inscrito de la clase.
 * Captura la [cls] (el id se lee en la llamada); recibe el [rid] de la reserva del atendee a quitar.
 */
internal class RemoveAttendeeAction(
    private val cls: ClassSession,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val session: PaymentSession,
    private val classProducts: List<ServiceOption>,
    private val loading: MutableState<Boolean>,
    private val viewMode: MutableState<ResvView>,
    private val waitlist: MutableState<List<WaitlistEntry>?>,
    private val weekStartMillis: MutableState<Long>,
    private val weekList: MutableState<List<Reservation>?>,
    private val dayMillis: MutableState<Long>,
    private val classes: MutableState<List<ClassSession>?>,
    private val list: MutableState<List<Reservation>?>,
) : (String) -> Unit {
    /**
     * As a (String) -> Unit, the class is fixed at construction and the attendee's reservation id
     * comes with each call. One instance can therefore serve every attendee of that class.
     */
    override fun invoke(rid: String) {
        // The class id comes before the reservation id. Both are Strings, so swapping them still
        // compiles but targets the wrong records.
        removeAttendee(scope, busy, error, session, classProducts, loading, viewMode, waitlist,
            weekStartMillis, weekList, dayMillis, classes, list, cls.id, rid)
    }
}
