package com.ixnetra.pos.ui.ventas

import com.ixnetra.pos.core.printing.PrintResult
import com.ixnetra.pos.core.printing.PrinterConfig
import com.ixnetra.pos.core.printing.ReceiptData
import com.ixnetra.pos.ui.checkout.PaymentSession

/**
 * Reimpresión del ticket del recibo con la impresora configurada en
 * `PaymentSession`.
 */
internal class ReceiptReprintTask(
    private val session: PaymentSession,
    private val config: PrinterConfig,
    private val data: ReceiptData,
) {
    /** Devuelve el `PrintResult`, o `null` si la impresión lanzó excepción. */
    suspend operator fun invoke(): PrintResult? = runCatching {
        // Any throwable, cancellation included, becomes null here. The cause is dropped, so
        // callers cannot log why it failed.
        session.printer.printReceipt(config, data)
    }.getOrNull()
}
