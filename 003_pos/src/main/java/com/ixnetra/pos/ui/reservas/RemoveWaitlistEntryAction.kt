/*
 * Holds one waitlist entry together with the screen's shared state. When called with no arguments,
 * it asks removeWaitlistEntry to remove that entry. Unlike the promote action, it passes only the
 * entry's id, not the whole entry.
 */
package com.ixnetra.pos.ui.reservas

import androidx.compose.runtime.MutableState
import com.ixnetra.pos.core.model.ClassSession
import com.ixnetra.pos.core.model.Reservation
import com.ixnetra.pos.core.model.ServiceOption
import com.ixnetra.pos.core.model.WaitlistEntry
import com.ixnetra.pos.ui.checkout.PaymentSession
import kotlinx.coroutines.CoroutineScope

/**
 * Quitar una entrada de la lista de espera.
 * Captura el [entry] (el id lo lee en la llamada).
 */
internal class RemoveWaitlistEntryAction(
    private val entry: WaitlistEntry,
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
) : () -> Unit {
    override fun invoke() {
        // entry.id is read from the captured entry at the moment of the call. The other arguments
        // go on in the same order as the constructor parameters.
        removeWaitlistEntry(scope, busy, error, session, classProducts, loading, viewMode, waitlist,
            weekStartMillis, weekList, dayMillis, classes, list, entry.id)
    }
}
