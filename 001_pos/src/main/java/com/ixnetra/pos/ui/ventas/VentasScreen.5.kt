package com.ixnetra.pos.ui.ventas

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ReceiptLong
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.OrderSummary
import com.ixnetra.pos.core.model.money
import com.ixnetra.pos.core.printing.PrintResult
import com.ixnetra.pos.core.printing.ReceiptData
import com.ixnetra.pos.core.printing.ReceiptLine
import com.ixnetra.pos.designsystem.theme.IxnetraTheme
import com.ixnetra.pos.ui.checkout.PaymentSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt

suspend fun load(
    session: PaymentSession,
    orders: MutableState<List<OrderSummary>>,
    error: MutableState<String?>,
) {
    // Clears any earlier error before the request. On failure, orders keeps its previous list.
    error.value = null
    // The request runs on IO, and the state is written back on the caller's context.
    when (val r = withContext(Dispatchers.IO) { session.api.listOrders(session.venue.id, session.token) }) {
        is ApiResult.Ok -> orders.value = r.value.data
        is ApiResult.HttpError -> error.value = "No se pudieron cargar las ventas (${r.code})"
        is ApiResult.NetworkError -> error.value = "Sin conexión"
    }
}

private fun reprint(
    session: PaymentSession,
    scope: CoroutineScope,
    reprintStatus: MutableState<String?>,
    o: OrderSummary,
) {
    val printer = session.settings().receiptPrinter
    // Without a configured printer, the order is not fetched and no coroutine starts.
    if (printer == null) {
        reprintStatus.value = "Configura una impresora en Más para reimprimir"
        return
    }
    // This status shows right away and is replaced by the outcome once printing ends.
    reprintStatus.value = "Imprimiendo ${o.orderNumber}…"
    scope.launch {
        // Recarga el detalle de la orden para reconstruir el ticket.
        val detail = withContext(Dispatchers.IO) { fetchDetail(session, o) }
        // HTTP and network failures give the same message, and nothing is printed.
        if (detail !is ApiResult.Ok) {
            reprintStatus.value = "No se pudo cargar la orden"
            return@launch
        }
        val d = detail.value
        // Amounts arrive as text and are turned into cents. Missing or unparseable values become
        // 0. For example, "12.50" becomes 1250.
        val receipt = ReceiptData(
            venueName = session.venue.name,
            ticketLabel = d.orderNumber,
            lines = d.items.map { li ->
                ReceiptLine(
                    qty = li.quantity,
                    name = li.productName ?: "Artículo",
                    lineCents = ((li.total?.content?.toDoubleOrNull() ?: 0.0) * 100).roundToInt(),
                    modifiers = li.modifiers.mapNotNull { it.name },
                )
            },
            totalCents = ((d.total?.content?.toDoubleOrNull() ?: 0.0) * 100).roundToInt(),
            paymentMethodLabel = when (d.payments.firstOrNull()?.method) {
                "CASH" -> "Efectivo"
                // An order with no payment shows a dash. Any method other than "CASH", including
                // unknown ones, prints as card.
                null -> "—"
                else -> "Tarjeta"
            },
            footerLabel = "REIMPRESIÓN",
        )
        // Only PrintResult.Ok counts as reprinted.
        val res = withContext(Dispatchers.IO) { printTicket(session, printer, receipt) }
        reprintStatus.value =
            if (res is PrintResult.Ok) "Ticket de ${d.orderNumber} reimpreso"
            else "No se pudo imprimir ${d.orderNumber}"
    }
}

private fun viewChanged(view: MutableState<VentasView>, it: VentasView) { view.value = it }

private fun queryChanged(query: MutableState<String>, it: String) { query.value = it }

private fun orderSelected(selected: MutableState<OrderSummary?>, it: OrderSummary) { selected.value = it }

@Composable
private fun paidTodayCard(paidCount: Int, m: Modifier) = SummaryStatCard(
    modifier = m,
    icon = Icons.Filled.CheckCircle,
    accent = IxnetraTheme.colors.info,
    label = "Cobradas hoy",
    value = paidCount.toString(),
)

@Composable
private fun totalCollectedCard(totalHoy: Double, m: Modifier) = SummaryStatCard(
    modifier = m,
    icon = Icons.Filled.Payments,
    accent = IxnetraTheme.colors.success,
    label = "Total cobrado",
    value = money(totalHoy),
    valueColor = IxnetraTheme.colors.success,
)

/**
 * A null list shows as 0.
 */
@Composable
private fun recentOrdersCard(list: List<OrderSummary>?, m: Modifier) = SummaryStatCard(
    modifier = m,
    icon = Icons.AutoMirrored.Filled.ReceiptLong,
    accent = MaterialTheme.colorScheme.onSurfaceVariant,
    label = "Órdenes recientes",
    value = list.orEmpty().size.toString(),
)
