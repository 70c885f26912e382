package com.ixnetra.pos.ui.checkout

import com.ixnetra.pos.core.model.OnlineTerminal

/**
 * Etapas del flujo de cobro.
 */
sealed class FlowStep {
    /**
     * Adding a subtype stops every exhaustive when over FlowStep from compiling until it handles
     * the new case. Data-free steps are single objects.
     */
    data object Tip : FlowStep()
    data object Method : FlowStep()
    data object Cash : FlowStep()
    data object Processing : FlowStep()
    data object TerminalSelect : FlowStep()
    /**
     * Holds the chosen terminal and the requestId together, so this step carries both values.
     */
    data class WaitingTerminal(val terminal: OnlineTerminal, val requestId: String) : FlowStep()
    /**
     * [changeCents] — vuelto en efectivo; [orderNumber] — número de orden (null si aún no llegó).
     * [methodLabel]/[receivedCents] — método y efectivo recibido, para mostrárselos al cajero.
     * [paymentId] — identificador del pago.
     */
    data class Paid(
        val changeCents: Int,
        val orderNumber: String?,
        val cardLabel: String? = null,
        val paymentId: String? = null,
        val methodLabel: String? = null,
        val receivedCents: Int? = null,
    ) : FlowStep()
    /** El cobro quedó en cola — sin vuelto que mostrar. */
    data object Queued : FlowStep()
    data class Failed(val message: String) : FlowStep()
}
