/*
 * Shows a side sheet with one sale's detail loaded from the server, and starts reprints and
 * refunds from it. OrderDetailPanel fetches the OrderDetail once per summary id and renders its
 * items, total and payments. Its buttons hand off to the ticket reprint, to reprintComanda and to
 * ItemRefundDialog. The dialog sends either an item refund or a whole-sale refund through
 * refundWholeSale off the main thread. It then prints a receipt with printRefund and returns a
 * message, which the panel shows as status before calling onReprint.
 */
package com.ixnetra.pos.ui.ventas

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.auth.Permissions
import com.ixnetra.pos.core.model.IssueItemRefundBody
import com.ixnetra.pos.core.model.OrderDetail
import com.ixnetra.pos.core.model.OrderDetailItem
import com.ixnetra.pos.core.model.OrderSummary
import com.ixnetra.pos.core.model.RefundBody
import com.ixnetra.pos.core.model.RefundItemInput
import com.ixnetra.pos.core.model.money
import com.ixnetra.pos.core.model.pesos
import com.ixnetra.pos.core.printing.ComandaData
import com.ixnetra.pos.core.printing.ComandaLine
import com.ixnetra.pos.core.printing.PrintResult
import com.ixnetra.pos.core.printing.ReceiptData
import com.ixnetra.pos.core.printing.ReceiptLine
import com.ixnetra.pos.designsystem.components.IxnetraDialog
import com.ixnetra.pos.designsystem.components.IxnetraPillTextField
import com.ixnetra.pos.designsystem.components.PrimaryButton
import com.ixnetra.pos.designsystem.theme.IxnetraTheme
import com.ixnetra.pos.ui.checkout.PaymentSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt

/**
 * Panel lateral con el detalle de una venta: artículos, pagos y total, con reimpresión del
 * ticket y de la comanda y el reembolso (solo para quien puede reembolsar). [onReprint] recarga
 * la lista de ventas tras un reembolso.
 */
@Composable
fun OrderDetailPanel(
    session: PaymentSession,
    summary: OrderSummary,
    onClose: () -> Unit,
    onReprint: () -> Unit,
) {
    // Keyed on summary.id, so opening another order starts with no detail, error or status left
    // over from the previous one.
    val detail = remember(summary.id) { mutableStateOf<OrderDetail?>(null) }
    val error = remember(summary.id) { mutableStateOf<String?>(null) }
    val status = remember(summary.id) { mutableStateOf<String?>(null) }
    val refunding = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // Restarts whenever the order changes; the request runs on the IO dispatcher and each
    // ApiResult case fills either detail or error.
    LaunchedEffect(summary.id) {
        when (val r = withContext(Dispatchers.IO) { fetchOrderDetail(session, summary) }) {
            is ApiResult.Ok -> detail.value = r.value
            is ApiResult.HttpError -> error.value = "No se pudo cargar la orden (${r.code})"
            is ApiResult.NetworkError -> error.value = "Sin conexión"
        }
    }

    // A dimmed full-screen scrim aligns the sheet to the right edge, and tapping the scrim closes
    // the panel.
    Box(
        Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.3f))
            .clickable(remember { MutableInteractionSource() }, null, onClick = onClose),
        contentAlignment = Alignment.CenterEnd,
    ) {
        // The empty clickable on the sheet consumes taps, so clicks inside the panel never reach
        // the scrim and close it.
        Surface(
            Modifier.width(440.dp).fillMaxHeight().clickable(remember { MutableInteractionSource() }, null) {},
            color = MaterialTheme.colorScheme.surface,
        ) {
            Column(Modifier.verticalScroll(rememberScrollState()).padding(IxnetraTheme.spacing.xl)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Orden ${summary.orderNumber}", Modifier.weight(1f), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                    TextButton(onClick = onClose) { Text("Cerrar") }
                }
                error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                status.value?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
                val d = detail.value
                // Until the detail arrives the rest of the column is skipped; "Cargando…" shows
                // only while no error is set, so a failed load leaves just the error text.
                if (d == null) {
                    if (error.value == null) Text("Cargando…", color = MaterialTheme.colorScheme.onSurfaceVariant)
                    return@Column
                }
                Spacer(Modifier.height(IxnetraTheme.spacing.md))
                d.items.forEach { item ->
                    Row(Modifier.fillMaxWidth().padding(vertical = IxnetraTheme.spacing.xxs)) {
                        Column(Modifier.weight(1f)) {
                            Text("${item.quantity} × ${item.productName ?: "Artículo"}")
                            // Modifiers without a name are dropped, and the line is omitted
                            // entirely when none remain.
                            item.modifiers.mapNotNull { it.name }.takeIf { it.isNotEmpty() }?.let {
                                Text(it.joinToString(", "), style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                            }
                        }
                        Text(money(item.total.pesos))
                    }
                }
                HorizontalDivider(Modifier.padding(vertical = IxnetraTheme.spacing.sm))
                Row(Modifier.fillMaxWidth()) {
                    Text("Total", Modifier.weight(1f), fontWeight = FontWeight.Bold)
                    Text(money(d.total.pesos), fontWeight = FontWeight.Bold)
                }
                d.payments.forEach { p ->
                    Row(Modifier.fillMaxWidth()) {
                        Text(paymentMethodLabel(p.method), Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurfaceVariant)
                        Text(money(p.amount.pesos), color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
                Spacer(Modifier.height(IxnetraTheme.spacing.lg))
                Column(verticalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm)) {
                    OutlinedButton(onClick = { reprint(session, scope, status, summary) }, Modifier.fillMaxWidth()) { Text("Reimprimir ticket") }
                    OutlinedButton(onClick = ReprintComandaAction(scope, detail, session, status), Modifier.fillMaxWidth()) { Text("Reimprimir comanda") }
                    // The refund button needs both this role check and at least one payment with
                    // an id, because refund requests are addressed to a payment id.
                    val canRefund = Permissions.canRefund(session.role)
                    OutlinedButton(
                        onClick = { refunding.value = true },
                        Modifier.fillMaxWidth(),
                        enabled = canRefund && d.payments.any { it.id != null },
                    ) { Text("Reembolsar") }
                    if (!canRefund) {
                        Text("Solo un gerente o administrador puede reembolsar.", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
                // The completion callback first closes the dialog, then shows the returned message
                // as status and finally calls onReprint.
                if (refunding.value) {
                    ItemRefundDialog(session, d, onDismiss = { refunding.value = false }) { message ->
                        refunding.value = false
                        status.value = message
                        onReprint()
                    }
                }
            }
        }
    }
}

/**
 * Reimprime la comanda de la orden cargada en [detail] en la impresora de cocina (o la de
 * tickets si no hay otra) y deja el resultado en [status].
 */
internal fun reprintComanda(
    scope: CoroutineScope,
    detail: MutableState<OrderDetail?>,
    session: PaymentSession,
    status: MutableState<String?>,
) {
    // Does nothing until the order detail has loaded.
    val d = detail.value ?: return
    // The kitchen printer is used first and the receipt printer second. With neither configured,
    // only a status hint is set and no job starts.
    val cfg = session.settings().kitchenPrinter ?: session.settings().receiptPrinter ?: run {
        status.value = "Configura una impresora en Más para reimprimir"
        return
    }
    // Items without a product name print as "Artículo", and each line keeps its quantity, named
    // modifiers and notes.
    val comanda = ComandaData(
        origin = "REIMPRESIÓN",
        orderNumber = d.orderNumber,
        lines = d.items.map { ComandaLine(it.quantity, it.productName ?: "Artículo", it.modifiers.mapNotNull { m -> m.name }, it.notes) },
    )
    // The status is set before the coroutine starts so progress is visible, and the coroutine
    // later overwrites it with the outcome.
    status.value = "Imprimiendo comanda ${d.orderNumber}…"
    scope.launch {
        // This calls the reprintComanda overload that takes the printer config and the comanda,
        // and runs it on the IO dispatcher.
        val r = withContext(Dispatchers.IO) { reprintComanda(session, cfg, comanda) }
        status.value = if (r is PrintResult.Ok) "Comanda de ${d.orderNumber} reimpresa" else "No se pudo imprimir la comanda"
    }
}

/** Precio unitario en centavos: el total de la línea entre su cantidad. */
internal fun itemRefundUnitCents(item: OrderDetailItem): Int =
    (item.total.pesos * 100 / item.quantity.coerceAtLeast(1)).roundToInt()

/**
 * Diálogo de reembolso: por artículo con los pasos `- qty +`, o de la venta completa. Imprime el
 * ticket de reembolso si hay impresora y devuelve el aviso por [onDone].
 */
@Composable
private fun ItemRefundDialog(
    session: PaymentSession,
    detail: OrderDetail,
    onDismiss: () -> Unit,
    onDone: (String) -> Unit,
) {
    // Holds the chosen return quantity per item id; an item with no entry counts as zero.
    val qty = remember { mutableStateMapOf<String, Int>() }
    val reason = remember { mutableStateOf("Devolución del cliente") }
    val error = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Only items with an id can be refunded one by one, since each RefundItemInput is built from
    // the item's id.
    val items = detail.items.filter { it.id != null }
    // For example, a line totalling 12.50 pesos for 3 units gives a unit price of round(1250 / 3)
    // = 417 cents, so choosing 2 of them adds 834 cents.
    val selectedCents = items.sumOf { itemRefundUnitCents(it) * (qty[it.id] ?: 0) }

    // Both refund buttons use this runner. It marks busy, clears the old error and runs the
    // request on IO. On success it prints and reports through onDone; an HTTP error shows the code
    // and at most 140 characters of the response body.
    fun run(lines: List<ReceiptLine>, totalCents: Int, call: suspend () -> ApiResult<*>) {
        busy.value = true
        error.value = null
        scope.launch {
            when (val r = withContext(Dispatchers.IO) { call() }) {
                is ApiResult.Ok -> {
                    val printed = printRefund(session, detail, lines, totalCents)
                    // The total is shown from cents, so 1250 is formatted as 12.50 pesos, followed
                    // by the print suffix.
                    onDone("Reembolso de ${money(totalCents / 100.0)} registrado$printed")
                }
                is ApiResult.HttpError -> error.value = "No se pudo reembolsar (${r.code}): ${r.body.take(140)}"
                is ApiResult.NetworkError -> error.value = "Sin conexión — el reembolso requiere internet"
            }
            // Reset after every outcome, so the buttons work again once an error has been shown.
            busy.value = false
        }
    }

    IxnetraDialog(
        title = "Reembolsar ${detail.orderNumber}",
        onDismiss = onDismiss,
        subtitle = "Elige los artículos a devolver o reembolsa la venta completa.",
        dismissEnabled = !busy.value,
        actions = {
            TextButton(onClick = onDismiss, enabled = !busy.value) { Text("Cancelar") }
            OutlinedButton(
                onClick = {
                    val cents = (detail.total.pesos * 100).roundToInt()
                    val lines = detail.items.map { ReceiptLine(it.quantity, it.productName ?: "Artículo", (it.total.pesos * 100).roundToInt()) }
                    run(lines, cents) { refundWholeSale(session, detail, reason.value) }
                },
                enabled = !busy.value && reason.value.isNotBlank(),
            ) { Text("Reembolsar todo") }
            PrimaryButton(
                "Reembolsar ${money(selectedCents / 100.0)}",
                onClick = {
                    val chosen = items.filter { (qty[it.id] ?: 0) > 0 }
                    val lines = chosen.map { ReceiptLine(qty[it.id]!!, it.productName ?: "Artículo", itemRefundUnitCents(it) * qty[it.id]!!) }
                    val body = IssueItemRefundBody(chosen.map { RefundItemInput(it.id!!, qty[it.id]) }, reason = reason.value)
                    val paymentId = detail.payments.first { it.id != null }.id!!
                    run(lines, selectedCents) { session.issueItemRefundResult(paymentId, body) }
                },
                enabled = !busy.value && selectedCents > 0 && reason.value.isNotBlank(),
                loading = busy.value,
            )
        },
    ) {
        LazyColumn(Modifier.heightIn(max = 320.dp)) {
            // Each row is built by ItemRefundDialogItemContent over the shared qty map and
            // receives a callback that clears the error.
            items(items.size) { i -> ItemRefundDialogItemContent(items, qty, { error.value = null }, busy.value)(this, i) }
        }
        Spacer(Modifier.height(IxnetraTheme.spacing.sm))
        // A blank reason disables both refund buttons.
        IxnetraPillTextField(reason.value, { reason.value = it }, "Motivo", label = "Motivo")
        error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    }
}

/** Reembolsa cada pago de la orden por su monto completo. */
private suspend fun refundWholeSale(session: PaymentSession, detail: OrderDetail, reason: String): ApiResult<Unit> {
    // Starting from Ok means an order whose payments all lack an id returns Ok without sending any
    // request.
    var last: ApiResult<Unit> = ApiResult.Ok(Unit)
    // Payments are refunded one at a time at their full amount in cents, so 250.75 pesos becomes
    // 25075. The loop returns the first result that is not Ok, so later payments are not
    // attempted.
    for (p in detail.payments.filter { it.id != null }) {
        val body = RefundBody(
            originalPaymentId = p.id!!,
            amount = (p.amount.pesos * 100).roundToInt(),
            reason = reason,
            staffId = session.staffId,
            originalOrderId = detail.id,
        )
        last = recordRefund(session, session.token, body)
        if (last !is ApiResult.Ok) return last
    }
    return last
}

/** Imprime el ticket de reembolso; devuelve el texto que se añade al aviso. */
private suspend fun printRefund(session: PaymentSession, detail: OrderDetail, lines: List<ReceiptLine>, totalCents: Int): String {
    // Without a receipt printer nothing is printed and the suffix is empty, so the notice ends
    // right after "registrado".
    val cfg = session.settings().receiptPrinter ?: return ""
    val receipt = ReceiptData(
        venueName = session.venue.name,
        orderNumber = detail.orderNumber,
        lines = lines,
        totalCents = totalCents,
        paymentMethodLabel = paymentMethodLabel(detail.payments.firstOrNull()?.method),
        footer = "REEMBOLSO",
    )
    // The print result is read with getOrNull, so only a successful PrintResult.Ok counts as
    // printed, and every other outcome adds the failure suffix.
    val r = withContext(Dispatchers.IO) { printRefundReceipt(session, cfg, receipt) }
    return if (r.getOrNull() is PrintResult.Ok) " e impreso" else " (no se pudo imprimir)"
}
