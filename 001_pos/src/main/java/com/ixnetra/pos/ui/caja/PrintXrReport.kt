package com.ixnetra.pos.ui.caja

import com.ixnetra.pos.core.printing.CorteData
import com.ixnetra.pos.ui.checkout.PaymentSession

/** Print the XR report, best effort when a printer is configured. */
internal suspend fun printXrReport(session: PaymentSession, xr: CorteData) {
    // Printer failures are swallowed, so a failed print never fails the caller.
    val cfg = session.settings().receiptPrinter ?: return
    runCatching { session.printer.printCorte(cfg, xr) }
}
