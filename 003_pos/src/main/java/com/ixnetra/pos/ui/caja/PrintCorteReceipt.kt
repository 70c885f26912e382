/*
 * Prints the corte held by a Corte state, when a receipt printer is set.
 */
package com.ixnetra.pos.ui.caja

import com.ixnetra.pos.ui.checkout.PaymentSession

private suspend fun printCorteReceipt(
    session: PaymentSession,
    state: CajaState,
) {
    val printer = session.settings().receiptPrinter ?: return
    runCatching {
        // Any other state fails the cast inside runCatching, so nothing prints and no error
        // escapes.
        session.printer.printCorte(printer, (state as CajaState.Corte).corte)
    }
}
