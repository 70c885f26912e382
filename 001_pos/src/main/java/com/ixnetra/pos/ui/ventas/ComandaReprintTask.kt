package com.ixnetra.pos.ui.ventas

import com.ixnetra.pos.core.printing.ComandaData
import com.ixnetra.pos.core.printing.PrintResult
import com.ixnetra.pos.core.printing.PrinterConfig
import com.ixnetra.pos.ui.checkout.PaymentSession

/**
 * Reimpresión de comanda con la impresora configurada en `PaymentSession`.
 * Retorna el `PrintResult` o `null` si lanzó excepción.
 */
internal class ComandaReprintTask(
    private val session: PaymentSession,
    private val target: PrinterConfig,
    private val comanda: ComandaData,
) {
    /**
     * A null means the printer threw. The exception is discarded, so callers cannot tell
     * cancellation apart from a driver error.
     */
    suspend operator fun invoke(): PrintResult? = runCatching {
        session.printer.printComanda(target, comanda)
    }.getOrNull()
}
