package com.ixnetra.pos.ui.mesas

import com.ixnetra.pos.core.printing.ComandaData
import com.ixnetra.pos.core.printing.PrintResult
import com.ixnetra.pos.core.printing.PrinterConfig
import com.ixnetra.pos.ui.checkout.PaymentSession

/** Reimprime la comanda en la impresora de cocina. Silencioso si falla. */
internal class ReprintComandaCall(
    private val session: PaymentSession,
    private val kitchen: PrinterConfig,
    private val comanda: ComandaData,
) {
    /**
     * This prints to the kitchen config, and any thrown error becomes null, so a failed reprint
     * returns no result.
     */
    suspend operator fun invoke(): PrintResult? =
        runCatching { session.printer.printComanda(kitchen, comanda) }.getOrNull()
}
