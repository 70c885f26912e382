package com.ixnetra.pos.ui.ventas

import com.ixnetra.pos.core.printing.PrintResult
import com.ixnetra.pos.core.printing.PrinterConfig
import com.ixnetra.pos.core.printing.ReceiptData
import com.ixnetra.pos.ui.checkout.PaymentSession

/**
 * Imprime un ticket con [session] dentro de `runCatching`, para que un fallo de la impresora
 * no interrumpa el flujo. Devuelve el [PrintResult] o `null` si la impresión lanzó una excepción.
 */
internal suspend fun printReceiptSafely(
    session: PaymentSession,
    cfg: PrinterConfig,
    receipt: ReceiptData,
): PrintResult? =
    runCatching { session.printer.printReceipt(cfg, receipt) }.getOrNull()
