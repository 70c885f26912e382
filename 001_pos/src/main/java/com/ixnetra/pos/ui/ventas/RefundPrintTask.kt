package com.ixnetra.pos.ui.ventas

import com.ixnetra.pos.core.printing.PrintResult
import com.ixnetra.pos.core.printing.PrinterConfig
import com.ixnetra.pos.core.printing.ReceiptData
import com.ixnetra.pos.ui.checkout.PaymentSession

/**
 * Impresión del ticket de reembolso con la impresora configurada en `PaymentSession`,
 * envuelta en `runCatching` para devolver una excepción del driver como fallo del [Result].
 */
internal class RefundPrintTask(
    private val session: PaymentSession,
    private val config: PrinterConfig,
    private val data: ReceiptData,
) {
    /**
     * Driver exceptions come back as a failed Result. runCatching also catches
     * CancellationException, so a cancelled print returns failure instead of rethrowing.
     */
    suspend operator fun invoke(): Result<PrintResult> =
        runCatching { session.printer.printReceipt(config, data) }
}
