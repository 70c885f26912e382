/*
 * Runs a sale from tip to payment inside a modal card. PaymentFlowOverlay keeps the current
 * FlowStep, the tip and the order id and number in remembered state, and each step composable
 * moves that state on through callbacks. Cash and card charges both go through ensureOrder, which
 * creates the server order once and reuses it on retries. After that, payCash records the payment,
 * or payWithTerminal hands it to a terminal that WaitingTerminalStep polls. Network and printer
 * calls run on Dispatchers.IO, and an offline cash sale is queued for later sync instead of
 * failing.
 */
package com.ixnetra.pos.ui.checkout

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.CashPayBody
import com.ixnetra.pos.core.model.CreateOrderBody
import com.ixnetra.pos.core.model.Customer
import com.ixnetra.pos.core.model.OnlineTerminal
import com.ixnetra.pos.core.model.PendingPayment
import com.ixnetra.pos.core.model.TerminalPayBody
import com.ixnetra.pos.core.model.formatWeightKg
import com.ixnetra.pos.core.model.moneyCents
import com.ixnetra.pos.core.model.newIdempotencyId
import com.ixnetra.pos.core.printing.ReceiptData
import com.ixnetra.pos.core.printing.ReceiptLine
import com.ixnetra.pos.core.util.nowEpochMillis
import com.ixnetra.pos.designsystem.components.PrimaryButton
import com.ixnetra.pos.designsystem.theme.IxnetraTheme
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

/**
 * Encodes the order request. explicitNulls = false leaves null properties out of the JSON, and
 * encodeDefaults = true writes properties that still hold their default value.
 */
private val paymentJson = Json { explicitNulls = false; encodeDefaults = true }

/**
 * The charge screen over the checkout: tip → method → cash (presets and change) or the card
 * terminal (sent, polled, cancellable) → paid, queued or failed.
 *
 * A [ChargeTarget.NewSale] is created as an order first ([orderType], then [customerId] attached);
 * a [ChargeTarget.ExistingOrder] is charged for what it has left. A paid sale prints its receipt on
 * the configured receipt printer and, for cash, opens the drawer. A cash sale whose order cannot
 * reach the server is queued in the session's [com.ixnetra.pos.core.sync.SyncManager].
 */
@Composable
fun PaymentFlowOverlay(
    target: ChargeTarget,
    session: PaymentSession,
    orderType: String = "TAKEOUT",
    customerId: String? = null,
    selectedCustomer: Customer? = null,
    onDismiss: () -> Unit,
    onPaid: () -> Unit,
) {
    // Coroutines launched here are cancelled when the overlay leaves the composition.
    val scope = rememberCoroutineScope()
    // Taken once, so the amounts and lines stay as they were when the flow opened.
    val billCents = remember(target) { chargeCents(target) }
    val lines = remember(target) { receiptLines(target) }
    var step by remember { mutableStateOf<FlowStep>(FlowStep.Tip) }
    // Tip chosen in the tip step, in cents. It survives a retry, because Reintentar returns to the
    // method step, not the tip step.
    var tipCents by remember { mutableStateOf(0) }
    // A created order is reused when the charge is retried.
    var orderId by remember { mutableStateOf((target as? ChargeTarget.ExistingOrder)?.orderId) }
    // Set from the created order and shown in the title and on the receipt. For a new sale it
    // stays null until the order exists.
    var orderNumber by remember { mutableStateOf((target as? ChargeTarget.ExistingOrder)?.orderNumber) }
    // Amount the customer hands over. For example, a 18000 bill with a 1800 tip gives 19800. The
    // title and the cash change use this, while server calls get bill and tip as separate values.
    val totalCents = billCents + tipCents

    // Builds receipt data when called, so it picks up the orderNumber and tipCents current at
    // print time. The receipt's totalCents is the bill before tip, and the tip is passed
    // separately.
    fun receipt(method: String, receivedCents: Int? = null, changeCents: Int? = null) = ReceiptData(
        venueName = session.venue.name,
        orderNumber = orderNumber,
        lines = lines,
        totalCents = billCents,
        tipCents = tipCents,
        receivedCents = receivedCents,
        changeCents = changeCents,
        paymentMethodLabel = method,
        footer = session.settings().receiptFooterMessage ?: "Gracias por su compra",
        customerName = selectedCustomer?.displayName,
    )

    // Creates the new sale's order once; null on failure, with the step already set.
    suspend fun ensureOrder(queueCash: Boolean, receivedCents: Int): String? {
        // Any ExistingOrder, and any retry after the order was created, returns here without
        // creating anything. The cast below relies on orderId already being set for an
        // ExistingOrder.
        orderId?.let { return it }
        val sale = target as ChargeTarget.NewSale
        // Serialized once up front, because the same JSON is both sent now and, when offline,
        // stored in the queued payment.
        val json = paymentJson.encodeToString(CreateOrderBody.serializer(), cartOrderBody(sale.cart, session, orderType))
        return when (val res = withContext(Dispatchers.IO) { session.api.createOrderRaw(session.venue.id, session.token, json) }) {
            is ApiResult.Ok -> {
                orderId = res.value.id
                orderNumber = res.value.orderNumber
                // Attaching the customer is best effort. Its result is ignored and any exception
                // is swallowed, so the charge goes on either way.
                customerId?.let { c -> withContext(Dispatchers.IO) { runCatching { session.api.addCustomerToOrder(session.venue.id, res.value.id, session.token, c) } } }
                res.value.id
            }
            is ApiResult.NetworkError -> {
                // Only the cash path passes queueCash = true. The card path gets the failure
                // message instead, because a terminal charge needs the server.
                if (queueCash) {
                    // The offline banner promises it: the cash sale waits in the queue for the network.
                    session.sync.enqueue(
                        PendingPayment(
                            id = newIdempotencyId(), venueId = session.venue.id, staffId = session.staffId,
                            amountCents = billCents, tipCents = tipCents, orderRequestJson = json, createdAtMs = nowEpochMillis(),
                        ),
                    )
                    // The offline sale counts as done, so the receipt prints and the drawer opens
                    // here. Change is received minus bill plus tip: 20000 received on 19800 gives
                    // 200.
                    printReceipt(session, receipt("Efectivo", receivedCents, receivedCents - totalCents), openDrawer = true)
                    step = FlowStep.Queued
                } else {
                    step = FlowStep.Failed("Sin conexión — el cobro con tarjeta requiere internet")
                }
                null
            }
            is ApiResult.HttpError -> {
                // A server rejection is never queued, even for cash. The status code is shown, and
                // the cashier can retry from the method step.
                step = FlowStep.Failed("No se pudo crear la orden (${res.code})")
                null
            }
        }
    }

    fun payCash(receivedCents: Int) {
        // Set before launching, so the spinner shows and the close button is hidden while the
        // order and payment requests run.
        step = FlowStep.Processing
        scope.launch {
            // A null means ensureOrder has already set the step to Failed or Queued, so the
            // coroutine just stops.
            val id = ensureOrder(queueCash = true, receivedCents = receivedCents) ?: return@launch
            // A new idempotency key is drawn on every attempt, so each tap of the cash button is
            // sent as a separate payment request.
            val body = CashPayBody(venueId = session.venue.id, amount = billCents, tip = tipCents, staffId = session.staffId, idempotencyKey = newIdempotencyId())
            when (val res = withContext(Dispatchers.IO) { session.api.payOrderCash(session.venue.id, id, session.token, body) }) {
                is ApiResult.Ok -> {
                    val change = receivedCents - totalCents
                    printReceipt(session, receipt("Efectivo", receivedCents, change), openDrawer = true)
                    // The order number known from order creation wins. The payment response's
                    // number is used only when none was known.
                    step = FlowStep.Paid(change, orderNumber ?: res.value.orderNumber, paymentId = res.value.paymentId, methodLabel = "Efectivo", receivedCents = receivedCents)
                }
                is ApiResult.HttpError -> step = FlowStep.Failed(if (res.code == 409) "La cuenta ya estaba pagada" else "No se pudo registrar el pago (${res.code})")
                is ApiResult.NetworkError -> step = FlowStep.Failed("Sin conexión — el pago no se registró")
            }
        }
    }

    fun payWithTerminal(terminal: OnlineTerminal) {
        step = FlowStep.Processing
        scope.launch {
            // receivedCents only feeds the offline cash receipt, so cards pass 0.
            val id = ensureOrder(queueCash = false, receivedCents = 0) ?: return@launch
            // The terminal body takes amounts in currency units, with the tip sent separately. For
            // example, 12345 cents becomes 123.45.
            val body = TerminalPayBody(terminal.id, id, amount = billCents / 100.0, tip = tipCents / 100.0)
            // Ok only means the terminal accepted the request. The step moves to waiting, and the
            // outcome comes from polling.
            step = when (val res = withContext(Dispatchers.IO) { session.api.sendTerminalPayment(session.venue.id, session.token, body) }) {
                is ApiResult.Ok -> FlowStep.WaitingTerminal(terminal, res.value.requestId)
                is ApiResult.HttpError -> FlowStep.Failed("La terminal rechazó el cobro (${res.code})")
                is ApiResult.NetworkError -> FlowStep.Failed("Sin conexión con la terminal")
            }
        }
    }

    // Dims the whole screen behind the card with a 45% black scrim.
    Box(
        Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.45f)).clickable(enabled = false) {},
        contentAlignment = Alignment.Center,
    ) {
        Surface(shape = RoundedCornerShape(20.dp), color = MaterialTheme.colorScheme.surface, modifier = Modifier.widthIn(min = 420.dp, max = 520.dp)) {
            Column(Modifier.padding(IxnetraTheme.spacing.xl), verticalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.md)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        (orderNumber?.let { "Cobrar orden #$it" } ?: "Cobrar") + " · ${moneyCents(totalCents)}",
                        style = MaterialTheme.typography.titleLarge, modifier = Modifier.weight(1f),
                    )
                    // Cerrar is hidden while a request or terminal wait is running, and after a
                    // paid or queued result. Those steps end only through Listo, which calls
                    // onPaid. The tip, method, cash, terminal choice and failure steps can be
                    // dismissed.
                    val closable = step !is FlowStep.Processing && step !is FlowStep.WaitingTerminal && step !is FlowStep.Paid && step !is FlowStep.Queued
                    if (closable) TextButton(onClick = onDismiss) { Text("Cerrar") }
                }
                when (val s = step) {
                    // Uses TIP_PERCENTS when the venue settings list no tip percentages.
                    FlowStep.Tip -> TipStep(billCents, session.settings().tipPercents.ifEmpty { TIP_PERCENTS }, tipCents, { tipCents = it }) { step = FlowStep.Method }
                    FlowStep.Method -> Row(horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm)) {
                        PrimaryButton("Efectivo", onClick = { step = FlowStep.Cash }, modifier = Modifier.weight(1f))
                        PrimaryButton("Tarjeta", onClick = { step = FlowStep.TerminalSelect }, modifier = Modifier.weight(1f))
                    }
                    // CashStep calls payCash with the received amount in cents. Atrás returns to
                    // the method choice.
                    FlowStep.Cash -> CashStep(totalCents, ::payCash) { step = FlowStep.Method }
                    FlowStep.Processing -> Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm)) {
                        CircularProgressIndicator(strokeWidth = 2.dp)
                        Text("Procesando cobro…")
                    }
                    FlowStep.TerminalSelect -> TerminalSelectStep(session, ::payWithTerminal) { step = FlowStep.Method }
                    is FlowStep.WaitingTerminal -> WaitingTerminalStep(session, s) { result ->
                        step = result
                        // A card receipt prints only after the terminal reports success and never
                        // opens the drawer. Tip and order number are read at that moment.
                        if (result is FlowStep.Paid) scope.launch { printReceipt(session, receipt("Tarjeta"), openDrawer = false) }
                    }
                    is FlowStep.Paid -> PaidStep(session, s, orderNumber, onPaid)
                    // A queued sale has no payment id yet, so there is no receipt sending, only
                    // Listo.
                    FlowStep.Queued -> {
                        Text("Sin conexión: la venta en efectivo quedó guardada y se enviará al volver la red.")
                        PrimaryButton("Listo", onClick = onPaid, fullWidth = true)
                    }
                    is FlowStep.Failed -> {
                        Text(s.message, color = MaterialTheme.colorScheme.error)
                        // Retrying keeps orderId and tipCents, so a sale whose order was already
                        // created is not created a second time.
                        PrimaryButton("Reintentar", onClick = { step = FlowStep.Method }, fullWidth = true)
                    }
                }
            }
        }
    }
}

/** Amount the flow charges before the tip. */
private fun chargeCents(target: ChargeTarget): Int = when (target) {
    is ChargeTarget.NewSale -> target.cart.state.totalCents
    is ChargeTarget.ExistingOrder -> target.totalCents
}

/** Receipt lines of the target, taken before the cart is cleared. */
private fun receiptLines(target: ChargeTarget): List<ReceiptLine> = when (target) {
    is ChargeTarget.ExistingOrder -> target.lines
    is ChargeTarget.NewSale -> target.cart.state.items.map { item ->
        ReceiptLine(
            item.quantity, item.name, item.totalCents, item.selectedModifiers.map { it.modifierName },
            item.weightKg?.let { "${formatWeightKg(it)} kg × ${moneyCents(item.unitPriceCents)}/kg" },
        )
    }
}

/** Prints the receipt on the configured receipt printer and, for cash, opens the drawer. Failures are ignored. */
private suspend fun printReceipt(session: PaymentSession, receipt: ReceiptData, openDrawer: Boolean) {
    // With no receipt printer configured nothing happens, and that includes no drawer kick.
    val cfg = session.settings().receiptPrinter ?: return
    withContext(Dispatchers.IO) {
        // Printing and the drawer share one runCatching. If printing throws, the drawer is not
        // opened, and the error never reaches the flow. autoPrintReceipt and kickDrawer each gate
        // their own action, and the drawer also needs openDrawer.
        runCatching {
            if (cfg.autoPrintReceipt) session.printer.printReceipt(cfg, receipt)
            if (openDrawer && cfg.kickDrawer) session.printer.openDrawer(cfg)
        }
    }
}

/**
 * Shows one chip per percentage with its computed tip. A chip counts as selected when its amount
 * equals the current tip, so two percentages that give the same cents light up together. Continuar
 * is always enabled and leaves the tip at 0 when nothing was picked.
 */
@Composable
private fun TipStep(billCents: Int, percents: List<Int>, tipCents: Int, onTip: (Int) -> Unit, onNext: () -> Unit) {
    Text("Propina", style = MaterialTheme.typography.titleMedium)
    Row(horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm)) {
        percents.forEach { p ->
            val cents = tipCentsFor(billCents, p)
            FilterChip(
                selected = cents == tipCents,
                onClick = { onTip(cents) },
                label = { Text(if (p == 0) "Sin propina" else "$p% · ${moneyCents(cents)}") },
            )
        }
    }
    PrimaryButton("Continuar", onClick = onNext, fullWidth = true)
}

/**
 * Lets the cashier type or pick the cash received and enables charging only once it covers the
 * total. The amount is kept as typed text and parsed on every recomposition.
 */
@Composable
private fun CashStep(totalCents: Int, onCharge: (Int) -> Unit, onBack: () -> Unit) {
    var received by remember { mutableStateOf("") }
    // Accepts a comma or a dot as the decimal separator and rounds to whole cents. For example,
    // "200,5" becomes 20050. Text that does not parse gives null.
    val receivedCents = received.replace(',', '.').toDoubleOrNull()?.let { Math.round(it * 100).toInt() }
    Row(horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm)) {
        // A tapped preset is written back with two decimals and a dot, e.g. 20000 cents as
        // "200.00". It parses to the same amount, so the chip then shows as selected.
        calculateCashPresets(totalCents).forEach { p ->
            FilterChip(
                selected = receivedCents == p.amountCents,
                onClick = { received = "%.2f".format(java.util.Locale.US, p.amountCents / 100.0) },
                label = { Text(if (p.isExact) "Exacto" else p.label) },
            )
        }
    }
    OutlinedTextField(received, { received = it }, label = { Text("Efectivo recibido") }, singleLine = true, modifier = Modifier.fillMaxWidth())
    // Exactly the total counts as enough and gives zero change.
    val enough = receivedCents != null && receivedCents >= totalCents
    if (enough) Text("Cambio: ${moneyCents(receivedCents!! - totalCents)}", style = MaterialTheme.typography.titleMedium)
    Row(horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm)) {
        OutlinedButton(onClick = onBack) { Text("Atrás") }
        PrimaryButton("Cobrar en efectivo", onClick = { receivedCents?.let(onCharge) }, enabled = enough, modifier = Modifier.weight(1f))
    }
}

/**
 * Loads the online terminals and lists them as buttons. Picking one passes it to payWithTerminal
 * through onPick.
 */
@Composable
private fun TerminalSelectStep(session: PaymentSession, onPick: (OnlineTerminal) -> Unit, onBack: () -> Unit) {
    var terminals by remember { mutableStateOf<List<OnlineTerminal>?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    // Keyed on Unit, so the list is fetched again each time the step is re-entered from the method
    // step. It is not refreshed while the step stays open.
    LaunchedEffect(Unit) {
        when (val res = withContext(Dispatchers.IO) { session.api.onlineTerminals(session.venue.id, session.token) }) {
            is ApiResult.Ok -> terminals = res.value
            is ApiResult.HttpError -> error = "No se pudieron cargar las terminales (${res.code})"
            is ApiResult.NetworkError -> error = "Sin conexión"
        }
    }
    Text("Elige la terminal", style = MaterialTheme.typography.titleMedium)
    val list = terminals
    when {
        // An error takes precedence over the list. Until one of them arrives, a spinner shows.
        error != null -> Text(error ?: "", color = MaterialTheme.colorScheme.error)
        list == null -> CircularProgressIndicator(strokeWidth = 2.dp)
        list.isEmpty() -> Text("No hay terminales en línea.")
        else -> list.forEach { t -> OutlinedButton(onClick = { onPick(t) }, modifier = Modifier.fillMaxWidth()) { Text(t.name ?: t.id) } }
    }
    OutlinedButton(onClick = onBack) { Text("Atrás") }
}

/** Polls the terminal until it answers; "Cancelar cobro" withdraws the request. */
@Composable
private fun WaitingTerminalStep(session: PaymentSession, s: FlowStep.WaitingTerminal, onResult: (FlowStep) -> Unit) {
    // Serves the cancel button and is cancelled together with this step.
    val scope = rememberCoroutineScope()
    // Keyed on the request id. When onResult changes the step, this composable leaves the
    // composition and the loop is cancelled with it.
    LaunchedEffect(s.requestId) {
        while (true) {
            // Waits one second before every check, including the first.
            delay(1_000)
            // A failed or thrown status call gives null and just waits for the next tick. A
            // request still in progress keeps polling too.
            val st = withContext(Dispatchers.IO) { runCatching { session.api.terminalPaymentStatus(session.venue.id, session.token, s.requestId) }.getOrNull() } ?: continue
            if (st.inProgress) continue
            // Status is compared after uppercasing. A card payment has no change and no order
            // number of its own, so Paid gets 0 and null, and the overlay's orderNumber is shown
            // instead.
            when (st.status.uppercase()) {
                "APPROVED", "COMPLETED" -> onResult(FlowStep.Paid(0, null, cardLabel = s.terminal.name, paymentId = st.paymentId, methodLabel = "Tarjeta"))
                "CANCELLED" -> onResult(FlowStep.Method)
                else -> onResult(FlowStep.Failed("La terminal no aprobó el cobro (${st.status})"))
            }
            break
        }
    }
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm)) {
        CircularProgressIndicator(strokeWidth = 2.dp)
        Text("Esperando pago en ${s.terminal.name ?: s.terminal.id}…")
    }
    OutlinedButton(onClick = {
        scope.launch {
            // A failed cancel is ignored, and the flow still returns to the method step.
            withContext(Dispatchers.IO) { runCatching { session.api.cancelTerminalPayment(session.venue.id, session.token, s.terminal.id, s.requestId) } }
            onResult(FlowStep.Method)
        }
    }) { Text("Cancelar cobro") }
}

/** Done: the change to hand back, and the receipt by email or WhatsApp when the payment has an id. */
@Composable
private fun PaidStep(session: PaymentSession, s: FlowStep.Paid, orderNumber: String?, onDone: () -> Unit) {
    // Each send runs in this scope and only updates notice. A failed send can be repeated and
    // leaves the paid state unchanged.
    val scope = rememberCoroutineScope()
    var email by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    var notice by remember { mutableStateOf<String?>(null) }
    // The step's own order number is preferred. The flow's number is used when the step carried
    // none, as after a card payment.
    Text("Cobro registrado" + ((s.orderNumber ?: orderNumber)?.let { " · orden #$it" } ?: ""), style = MaterialTheme.typography.titleMedium)
    s.receivedCents?.let { Text("Recibido: ${moneyCents(it)}") }
    // Change is shown only for cash. Card results carry 0.
    if (s.methodLabel == "Efectivo") Text("Cambio: ${moneyCents(s.changeCents)}", style = MaterialTheme.typography.headlineSmall)
    // Without a payment id, the receipt-sending fields are hidden and only Listo remains.
    s.paymentId?.let { paymentId ->
        fun send(label: String, call: suspend () -> ApiResult<Unit>) {
            scope.launch {
                notice = when (val r = withContext(Dispatchers.IO) { call() }) {
                    is ApiResult.Ok -> "Recibo enviado por $label"
                    is ApiResult.HttpError -> "No se pudo enviar el recibo (${r.code})"
                    is ApiResult.NetworkError -> "Sin conexión"
                }
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm)) {
            // The address is trimmed as it is typed. The button only needs an @ in it.
            OutlinedTextField(email, { email = it.trim() }, label = { Text("Correo") }, singleLine = true, modifier = Modifier.weight(1f))
            OutlinedButton(onClick = { send("correo") { session.api.sendReceiptEmail(session.venue.id, paymentId, session.token, email) } }, enabled = email.contains('@')) { Text("Enviar por correo") }
        }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm)) {
            // Non-digits are stripped as they are typed, so the length check counts digits only
            // and needs at least ten.
            OutlinedTextField(phone, { phone = it.filter(Char::isDigit) }, label = { Text("WhatsApp") }, singleLine = true, modifier = Modifier.weight(1f))
            OutlinedButton(onClick = { send("WhatsApp") { session.api.sendReceiptWhatsApp(session.venue.id, paymentId, session.token, phone) } }, enabled = phone.length >= 10) { Text("Enviar por WhatsApp") }
        }
        notice?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
    }
    PrimaryButton("Listo", onClick = onDone, fullWidth = true)
}
