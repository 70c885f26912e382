/*
 * Binds a session, printer config and receipt so one suspending call prints the receipt.
 */
package com.ixnetra.pos.ui.mesas

import com.ixnetra.pos.core.printing.PrintResult
import com.ixnetra.pos.core.printing.PrinterConfig
import com.ixnetra.pos.core.printing.ReceiptData
import com.ixnetra.pos.ui.checkout.PaymentSession

/** Imprime el ticket; devuelve null si la impresión falla. */
internal class PrintReceiptCall(
    private val session: PaymentSession,
    private val config: PrinterConfig,
    private val receipt: ReceiptData,
) {
    /**
     * Any exception thrown by printReceipt becomes null, so null here means the print failed.
     */
    suspend operator fun invoke(): PrintResult? =
        runCatching { session.printer.printReceipt(config, receipt) }.getOrNull()
}
