/*
 * Prints X report data through the same printCorte call as the corte receipt.
 */
package com.ixnetra.pos.ui.caja

import com.ixnetra.pos.core.printing.CorteData
import com.ixnetra.pos.ui.checkout.PaymentSession

private suspend fun printXrReceipt(
    session: PaymentSession,
    xr: CorteData,
) {
    val printer = session.settings().receiptPrinter ?: return
    // Print failures are caught and dropped.
    runCatching { session.printer.printCorte(printer, xr) }
}
