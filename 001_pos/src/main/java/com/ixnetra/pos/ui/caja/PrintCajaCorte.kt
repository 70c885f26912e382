package com.ixnetra.pos.ui.caja

import com.ixnetra.pos.ui.checkout.PaymentSession

/** Print the corte of the current caja state, best effort when a printer is configured. */
internal suspend fun printCajaCorte(session: PaymentSession, state: CajaState) {
    // No receipt printer configured means nothing prints and no error is raised.
    val cfg = session.settings().receiptPrinter ?: return
    runCatching {
        // Any state other than Corte fails this cast inside runCatching, so nothing prints.
        val corte = (state as CajaState.Corte).corte
        session.printer.printCorte(cfg, corte)
    }
}
