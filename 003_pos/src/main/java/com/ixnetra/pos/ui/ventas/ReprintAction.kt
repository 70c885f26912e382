/*
 * Reprints a receipt for a past order in a coroutine on the given scope, reporting the outcome as
 * a Spanish status string in reprintStatus. It resolves the printer config, builds a receipt from
 * the order total, sends it on the IO dispatcher and maps the print result to a message.
 */
package com.ixnetra.pos.ui.ventas

import androidx.compose.runtime.MutableState
import com.ixnetra.pos.core.model.OrderSummary
import com.ixnetra.pos.core.printing.PrintResult
import com.ixnetra.pos.ui.checkout.PaymentSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal fun reprintReceipt(
    session: PaymentSession,
    scope: CoroutineScope,
    reprintStatus: MutableState<String?>,
    order: OrderSummary,
) {
    scope.launch {
        val cfg =
            session.cashPointId.settings.resolvedPrinterConfig() ?: run {
                reprintStatus.value = "Sin impresora térmica · en español"
                // With no printer config the coroutine ends here and nothing is printed.
                return@launch
            }
        // Only the order total is used: tip, tax and fee are zero and subtotal equals amount, so a
        // totalCents of 1250 prints 1250 for both.
        val receipt =
            ReceiptBuilder.build(
                financial =
                    ReceiptFinancial(
                        amountCents = order.totalCents,
                        tipCents = 0L,
                        subtotalCents = order.totalCents,
                        taxCents = 0L,
                        feeCents = 0L,
                        serviceName = "Servicios Ejemplo",
                        feeLabel = "Sin comisión",
                        transferComLabel = "Sin comisión",
                    ),
                paymentReference = order.displayName,
                status = "COMPLETED",
            )
        // A failed print yields null instead of throwing.
        val printResult =
            withContext(Dispatchers.IO) {
                runCatching { session.printer.printReceipt(cfg, receipt) }.getOrNull()
            }
        reprintStatus.value =
            when (printResult) {
                is PrintResult.Success -> "Impresión enviada"
                is PrintResult.DeviceNotFound -> "Impresora no encontrada · en español"
                is PrintResult.PermissionDenied -> "Sin permiso de impresora · en español"
                is PrintResult.Failed -> "La impresión falló · ${printResult.reason}"
                // Reached when printReceipt threw.
                null -> "La impresión falló · intenta reimprimir"
            }
    }
}
