/*
 * Renders one waitlist row of a lazy list by casting the item at the given index to a
 * WaitlistEntry and handing it, the busy flag and two remembered click actions to WaitlistRow.
 * Both actions are built from the same shared screen states that the class carries, so they read
 * and write state owned by the surrounding screen.
 */
package com.ixnetra.pos.ui.reservas

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ixnetra.pos.core.model.WaitlistEntry
import com.ixnetra.pos.ui.checkout.PaymentSession
import kotlinx.coroutines.CoroutineScope

class Lambda_LazyListItems(
    internal val items: List<*>,
    internal val scope: CoroutineScope,
    internal val session: PaymentSession,
    internal val classProducts: List<*>,
    internal val busyState: MutableState<Boolean>,
    internal val errorState: MutableState<*>,
    internal val loadingState: MutableState<*>,
    internal val viewModeState: MutableState<*>,
    internal val waitlistState: MutableState<*>,
    internal val weekStartMillisState: MutableState<*>,
    internal val weekListState: MutableState<*>,
    internal val dayMillisState: MutableState<*>,
    internal val classesState: MutableState<*>,
    internal val listState: MutableState<*>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // A non-WaitlistEntry item at this index throws ClassCastException.
        val e = items[index] as WaitlistEntry
        // Reading the value here makes this item recompose whenever the busy flag changes.
        val busy = busyState.value
        // Keyed only on scope, session, products and entry, so the state holders captured at first
        // build are reused until one of those keys changes.
        val primaryAction = androidx.compose.runtime.remember(
            scope, session, classProducts, e,
        ) {
            waitlistPrimaryAction(
                e, scope, busyState, errorState, session, classProducts, loadingState,
                viewModeState, waitlistState, weekStartMillisState, weekListState,
                dayMillisState, classesState, listState,
            )
        }
        // Uses the same keys as the primary action, so both are rebuilt together.
        val secondaryAction = androidx.compose.runtime.remember(
            scope, session, classProducts, e,
        ) {
            waitlistSecondaryAction(
                e, scope, busyState, errorState, session, classProducts, loadingState,
                viewModeState, waitlistState, weekStartMillisState, weekListState,
                dayMillisState, classesState, listState,
            )
        }
        WaitlistRow(e, busy, primaryAction, secondaryAction)
    }
}
