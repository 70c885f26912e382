/*
 * Renders one row of a lazy reservations list as a composable function object that takes the item
 * scope and an index, looks up the reservation at that index and hands it to reservationRow. The
 * constructor's state holders are passed through as the same objects, so reservationRow reads and
 * writes the caller's shared screen state.
 */
package com.ixnetra.pos.ui.reservas

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ixnetra.pos.core.model.ClassSession
import com.ixnetra.pos.core.model.Reservation
import com.ixnetra.pos.ui.checkout.PaymentSession
import kotlinx.coroutines.CoroutineScope

/**
 * Content of one row of the reservations list: the reservation row for the item at the given index.
 */
internal class ReservationItemContent(
    private val items: List<Reservation>,
    private val coroutineScope: CoroutineScope,
    private val paymentSession: PaymentSession,
    private val classProducts: List<Product>,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val loading: MutableState<Boolean>,
    private val viewMode: MutableState<ViewMode>,
    private val waitlist: MutableState<ClassSession?>,
    private val weekStartMillis: MutableState<Long>,
    private val weekList: MutableState<List<ClassSession>>,
    private val dayMillis: MutableState<Long>,
    private val classes: MutableState<List<ClassSession>?>,
    private val list: MutableState<List<ClassSession>?>,
    private val dialogBusy: MutableState<Boolean>,
    private val dialogError: MutableState<String?>,
    private val rescheduling: MutableState<Reservation?>,
    private val editingResv: MutableState<Reservation?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws IndexOutOfBoundsException. Unlike
        // the class rows, nothing is remembered here, so each composition passes the current entry
        // and holders straight through.
        reservationRow(coroutineScope, paymentSession, classProducts, busy, error, loading, viewMode, waitlist, weekStartMillis, weekList, dayMillis, classes, list, dialogBusy, dialogError, rescheduling, editingResv, items[index], true)
    }
}
