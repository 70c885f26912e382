package com.ixnetra.pos.ui.ventas

import com.ixnetra.pos.core.printing.PrintResult
import com.ixnetra.pos.core.printing.PrinterConfig
import com.ixnetra.pos.core.printing.ReceiptData
import com.ixnetra.pos.ui.checkout.PaymentSession

/**
 * Manda el recibo de reembolso a la impresora de la [PaymentSession].
 *
 * Devuelve el [PrintResult] o el fallo de la impresión envuelto en [Result].
 */
suspend fun PaymentSession.printRefundReceipt(
  config: PrinterConfig,
  data: ReceiptData,
): Result<PrintResult> = runCatching { printer.printReceipt(config, data) }
