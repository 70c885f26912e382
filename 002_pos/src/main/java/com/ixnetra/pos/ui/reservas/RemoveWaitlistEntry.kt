/*
 * Wraps removing one waitlist entry as a no-argument callback. The constructor captures the entry
 * with the coroutine scope, the payment session, the class products and the screen's shared
 * mutable states. Each invocation forwards them to removeWaitlistEntry, together with the entry's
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

/** Remove a waitlist entry. */
class RemoveWaitlistEntry(
    private val entry: WaitlistEntry,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val session: PaymentSession,
    private val classProducts: List<ServiceOption>,
    private val loading: MutableState<Boolean>,
    private val viewMode: MutableState<ResvView>,
    private val waitlist: MutableState<List<WaitlistEntry>>,
    private val weekStartMillis: MutableState<Long>,
    private val weekList: MutableState<List<Reservation>>,
    private val dayMillis: MutableState<Long>,
    private val classes: MutableState<List<ClassSession>>,
    private val list: MutableState<List<Reservation>>,
) : () -> Unit {
    override fun invoke() {
        // The arguments are positional and must match removeWaitlistEntry's parameter order, with
        // entry.id last. Only the id is passed, not the whole entry.
        removeWaitlistEntry(
            scope,
            busy,
            error,
            session,
            classProducts,
            loading,
            viewMode,
            waitlist,
            weekStartMillis,
            weekList,
            dayMillis,
            classes,
            list,
            entry.id,
        )
    }
}
