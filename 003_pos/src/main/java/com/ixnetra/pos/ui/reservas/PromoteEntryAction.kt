/*
 * Wraps promotion of one waitlist entry as a no-argument callback, so a row can hold a ready-made
 * handler. Every constructor value goes unchanged to promoteEntry, with the captured entry added
 * as the last argument.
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
 * Promover una entrada de la lista de espera a reserva.
 * Captura el [entry] para promoverlo.
 */
internal class PromoteEntryAction(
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
        // Each call sends the same captured entry, so calling it again promotes that entry again
        // rather than a newer one.
        promoteEntry(scope, busy, error, session, classProducts, loading, viewMode, waitlist,
            weekStartMillis, weekList, dayMillis, classes, list, entry)
    }
}
