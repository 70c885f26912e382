package com.ixnetra.pos.ui.mesas

import com.ixnetra.pos.core.printing.ComandaData
import com.ixnetra.pos.core.printing.PrintResult
import com.ixnetra.pos.core.printing.PrinterConfig
import com.ixnetra.pos.ui.checkout.PaymentSession

/**
 * Reprints a `COMANDA` directly through [PaymentSession.printer] to the
 * given target printer.
 *
 * Any failure is swallowed and reported as `null`.
 */
suspend fun reprintComandaReceipt(
    session: PaymentSession,
    target: PrinterConfig,
    comanda: ComandaData
): PrintResult? = runCatching { session.printer.printComanda(target, comanda) }.getOrNull()
