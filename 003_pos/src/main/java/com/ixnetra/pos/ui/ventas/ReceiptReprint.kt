package com.ixnetra.pos.ui.ventas

import com.ixnetra.pos.core.printing.PrintResult
import com.ixnetra.pos.core.printing.PrinterConfig
import com.ixnetra.pos.core.printing.ReceiptData
import com.ixnetra.pos.ui.checkout.PaymentSession

/** Reimpresión del recibo; devuelve null si la impresión falla. */
suspend fun reprintReceipt(
    session: PaymentSession, cfg: PrinterConfig, receipt: ReceiptData
): PrintResult? = runCatching { session.printer.printReceipt(cfg, receipt) }.getOrNull()
