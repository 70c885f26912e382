/*
 * Binds one class session to a no-argument callback, so a UI element can start cancelSession for
 * that session without holding the many screen states itself. Calling it passes the captured
 * scope, the busy and error flags, the week and day states and the lists straight to
 * cancelSession, with the session's id last.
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
 * Every MutableState field is the screen's own object rather than a copy, so any writes made
 * through them during cancelSession reach the screen.
 */
internal class CancelSessionAction(
    private val cls: ClassSession,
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
    /**
     * It takes no input because the id comes from cls, which is fixed at construction, so each
     * instance acts on one session only.
     */
    override fun invoke() {
        cancelSession(
            scope, busy, error, session, classProducts, loading, viewMode, waitlist, weekStartMillis,
            weekList, dayMillis, classes, list, cls.id,
        )
    }
}
