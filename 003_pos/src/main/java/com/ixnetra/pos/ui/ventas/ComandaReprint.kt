package com.ixnetra.pos.ui.ventas

import com.ixnetra.pos.core.printing.ComandaData
import com.ixnetra.pos.core.printing.PrintResult
import com.ixnetra.pos.core.printing.PrinterConfig
import com.ixnetra.pos.ui.checkout.PaymentSession

/** Reimpresión de la comanda; devuelve null si la impresión falla. */
suspend fun reprintComanda(
    session: PaymentSession, cfg: PrinterConfig, comanda: ComandaData
): PrintResult? = runCatching { session.printer.printComanda(cfg, comanda) }.getOrNull()
