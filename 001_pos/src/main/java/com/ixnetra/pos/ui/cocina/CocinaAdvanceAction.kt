/*
 * Wraps the advance step for one kitchen order as a no-argument function, so a grid cell can pass
 * it to KdsCard. Calling it hands the captured scope, shared states, session and order to
 * cocinaScreenAdvance.
 */
package com.ixnetra.pos.ui.cocina

import androidx.compose.runtime.MutableState

import com.ixnetra.pos.core.model.KdsOrderDto
import com.ixnetra.pos.ui.checkout.PaymentSession

import kotlinx.coroutines.CoroutineScope

internal class CocinaAdvanceAction(
    private val order: KdsOrderDto,
    private val scope: CoroutineScope,
    private val updatingOrderId: MutableState<String?>,
    private val orders: MutableState<List<KdsOrderDto>>,
    private val session: PaymentSession,
    private val error: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        cocinaScreenAdvance(scope, updatingOrderId, orders, session, error, order)
    }
}
