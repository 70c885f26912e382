/*
 * Prints a round's comanda on the kitchen printer through the session's printer.
 */
package com.ixnetra.pos.ui.mesas

import com.ixnetra.pos.core.printing.ComandaData
import com.ixnetra.pos.core.printing.PrinterConfig
import com.ixnetra.pos.ui.checkout.PaymentSession

private suspend fun sendRoundComanda(session: PaymentSession, kitchen: PrinterConfig, comanda: ComandaData) {
    // Any print failure is caught and dropped, so the caller never sees an error.
    runCatching { session.printer.printComanda(kitchen, comanda) }
}
