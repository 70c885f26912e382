package com.ixnetra.pos.ui.mesas

import com.ixnetra.pos.core.printing.PrintResult
import com.ixnetra.pos.core.printing.PrinterConfig
import com.ixnetra.pos.core.printing.ReceiptData
import com.ixnetra.pos.ui.checkout.PaymentSession

/**
 * Prints a table's bill receipt directly through [PaymentSession.printer]
 * to the given printer.
 *
 * Any failure is swallowed and reported as `null`, so callers can tell a
 * failed print apart from a [PrintResult].
 */
suspend fun printBillReceipt(
    session: PaymentSession,
    config: PrinterConfig,
    data: ReceiptData
): PrintResult? = runCatching { session.printer.printReceipt(config, data) }.getOrNull()
