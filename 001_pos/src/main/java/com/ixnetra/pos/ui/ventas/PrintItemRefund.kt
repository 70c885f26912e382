package com.ixnetra.pos.ui.ventas

import com.ixnetra.pos.core.printing.PrintResult
import com.ixnetra.pos.core.printing.PrinterConfig
import com.ixnetra.pos.core.printing.ReceiptData
import com.ixnetra.pos.ui.checkout.PaymentSession
import kotlinx.coroutines.CoroutineScope

// Runs a per-item refund ticket print, converting any thrown failure into a Result.
internal suspend fun CoroutineScope.printItemRefund(
    session: PaymentSession,
    cfg: PrinterConfig,
    receipt: ReceiptData,
): Result<PrintResult> = runCatching { session.printer.printReceipt(cfg, receipt) }
