/*
 * Reloads the reservations screen by forwarding all its screen state to loadReservationsScreen,
 * which fills the state holders it is given.
 */
package com.ixnetra.pos.ui.reservas

import androidx.compose.runtime.MutableState
import com.ixnetra.pos.core.model.ClassSession
import com.ixnetra.pos.core.model.Reservation
import com.ixnetra.pos.core.model.ServiceOption
import com.ixnetra.pos.core.model.WaitlistEntry
import com.ixnetra.pos.ui.checkout.PaymentSession

internal suspend fun reloadReservations(
    classProducts: List<ServiceOption>,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    viewMode: MutableState<ResvView>,
    session: PaymentSession,
    waitlist: MutableState<List<WaitlistEntry>>,
    weekStartMillis: MutableState<Long>,
    weekList: MutableState<List<Reservation>>,
    dayMillis: MutableState<Long>,
    classes: MutableState<List<ClassSession>>,
    list: MutableState<List<Reservation>>,
) {
    // Arguments are positional, and several share a type (weekStartMillis and dayMillis, weekList
    // and list), so a swap here would still compile.
    loadReservationsScreen(classProducts, loading, error, viewMode, session, waitlist, weekStartMillis, weekList, dayMillis, classes, list)
}
