/*
 * Renders each waitlist row of a lazy list. It looks up the entry by index, passes the current
 * busy flag, and builds the promote and cancel callbacks. Both callbacks are remembered with
 * scope, session, classProducts and entry as keys, so they are rebuilt only when one of those
 * changes. The state holders are not keys; the same holder objects are handed to the actions each
 * time.
 */
package com.ixnetra.pos.ui.reservas

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.ixnetra.pos.core.model.WaitlistEntry
import com.ixnetra.pos.ui.checkout.PaymentSession
import kotlinx.coroutines.CoroutineScope

/**
 * Contenido de cada fila de la lista de espera: WaitlistRow con sus dos acciones,
 * recordadas por scope, sesión, productos y entrada.
 */
class WaitlistItemsDefault4(
    private val items: List<*>,
    private val scope: CoroutineScope,
    private val session: PaymentSession,
    private val classProducts: List<*>,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val loading: MutableState<Boolean>,
    private val viewMode: MutableState<Any?>,
    private val waitlist: MutableState<Any?>,
    private val weekStartMillis: MutableState<Any?>,
    private val weekList: MutableState<Any?>,
    private val dayMillis: MutableState<Any?>,
    private val classes: MutableState<Any?>,
    private val list: MutableState<Any?>,
) {
    /**
     * Declared as an operator extension on LazyItemScope, so a lazy list item block can call it
     * with just the index.
     */
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // The cast requires every element of items to be a WaitlistEntry, and index must lie
        // within items, or this throws.
        val entry = items[index] as WaitlistEntry
        // Reading busy.value here makes the row recompose whenever busy changes.
        WaitlistRow(
            e            = entry,
            busy         = busy.value,
            onPromote    = remember(scope, session, classProducts, entry) {
                // The result of waitlistRowAction1 becomes the row's onPromote callback.
                waitlistRowAction1(
                    e = entry, scope = scope,
                    busy = busy, error = error, session = session, classProducts = classProducts,
                    loading = loading,
                    viewMode = viewMode, waitlist = waitlist, weekStartMillis = weekStartMillis,
                    weekList = weekList, dayMillis = dayMillis, classes = classes, list = list,
                )
            },
            onCancelEntry = remember(scope, session, classProducts, entry) {
                // Gets the same arguments as the promote action; only the called action differs.
                waitlistRowAction2(
                    e = entry, scope = scope,
                    busy = busy, error = error, session = session, classProducts = classProducts,
                    loading = loading,
                    viewMode = viewMode, waitlist = waitlist, weekStartMillis = weekStartMillis,
                    weekList = weekList, dayMillis = dayMillis, classes = classes, list = list,
                )
            },
        )
    }
}
