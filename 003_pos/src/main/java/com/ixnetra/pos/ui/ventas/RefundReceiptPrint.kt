package com.ixnetra.pos.ui.ventas

import com.ixnetra.pos.core.printing.PrintResult
import com.ixnetra.pos.core.printing.PrinterConfig
import com.ixnetra.pos.core.printing.ReceiptData
import com.ixnetra.pos.ui.checkout.PaymentSession

/** Impresión del ticket de reembolso; los fallos se devuelven en el Result. */
suspend fun printRefundReceipt(
    session: PaymentSession, cfg: PrinterConfig, receipt: ReceiptData
): Result<PrintResult> = runCatching { session.printer.printReceipt(cfg, receipt) }
