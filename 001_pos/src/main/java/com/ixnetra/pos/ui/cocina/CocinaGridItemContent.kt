/*
 * Renders one cell of the kitchen grid. It reads the item at the index as a KdsOrderDto, remembers
 * an advance action for it, and draws a KdsCard with the current time, an item animation modifier
 * and an "updating" flag. Every cell gets the same state holders from the constructor.
 */
package com.ixnetra.pos.ui.cocina

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.ixnetra.pos.core.model.KdsOrderDto
import com.ixnetra.pos.ui.checkout.PaymentSession

import kotlinx.coroutines.CoroutineScope

/**
 * Cuerpo de cada celda de la cuadrícula de la vista Cocina. La acción de
 * avanzar la orden se recuerda por (scope, sesión, orden).
 */
class CocinaGridItemContent(
    private val items: List<Any>,
    private val coroutineScope: CoroutineScope,
    private val session: PaymentSession,
    private val nowMs: MutableState<Long>,
    private val updatingOrderId: MutableState<String?>,
    private val orders: MutableState<List<KdsOrderDto>>,
    private val error: MutableState<String?>,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // The cast throws if the item at this index is not a KdsOrderDto.
        val o = items[index] as KdsOrderDto
        // updatingOrderId, orders and error are not remember keys; the action keeps the same
        // MutableState holders across recompositions.
        val advance = remember(coroutineScope, session, o) {
            CocinaAdvanceAction(o, coroutineScope, updatingOrderId, orders, session, error)
        }
        // The card is flagged as updating only when this order's id equals the id held in
        // updatingOrderId.
        KdsCard(
            o, cocinaScreenNowMs(nowMs),
            with(scope) { Modifier.animateItem() },
            o.id == cocinaScreenUpdatingOrderId(updatingOrderId),
            advance,
        )
    }
}
