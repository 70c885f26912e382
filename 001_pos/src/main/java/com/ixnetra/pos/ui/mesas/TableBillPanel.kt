/*
 * Holds the suspend and callback helpers behind the floor and a table's bill, along with the bill
 * panel that uses them. Each helper runs its API call on the IO dispatcher and writes its outcome
 * into MutableState holders owned by the caller's composition. It passes any returned order to
 * onOrderChanged so the caller replaces its copy. errorText turns a 409 into a "try again" text.
 * removeItem re-reads the order after a conflict, while the discount and the void re-read it
 * before sending. TableBillPanel keeps the unsent round in a CartController keyed by order id, and
 * sends comps through gated, sharing managerAuthFor and managerToken with the item rows.
 */
package com.ixnetra.pos.ui.mesas

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.auth.Permissions
import com.ixnetra.pos.core.model.AddItemBody
import com.ixnetra.pos.core.model.AddItemsBody
import com.ixnetra.pos.core.model.ApplyDiscountBody
import com.ixnetra.pos.core.model.CartItemType
import com.ixnetra.pos.core.model.CompItemsBody
import com.ixnetra.pos.core.model.CreateKdsBody
import com.ixnetra.pos.core.model.Customer
import com.ixnetra.pos.core.model.FloorElementInfo
import com.ixnetra.pos.core.model.KdsItemBody
import com.ixnetra.pos.core.model.RecordPaymentBody
import com.ixnetra.pos.core.model.TableInfo
import com.ixnetra.pos.core.model.TpvOrder
import com.ixnetra.pos.core.model.VoidItemsBody
import com.ixnetra.pos.core.model.amountLeftPesos
import com.ixnetra.pos.core.model.displayName
import com.ixnetra.pos.core.model.money
import com.ixnetra.pos.core.model.moneyCents
import com.ixnetra.pos.core.model.newIdempotencyId
import com.ixnetra.pos.core.model.pesosToCents
import com.ixnetra.pos.core.model.priceInCents
import com.ixnetra.pos.core.model.totalPesos
import com.ixnetra.pos.core.printing.ComandaData
import com.ixnetra.pos.core.printing.ComandaLine
import com.ixnetra.pos.core.printing.PrintResult
import com.ixnetra.pos.core.printing.PrinterConfig
import com.ixnetra.pos.core.printing.ReceiptData
import com.ixnetra.pos.core.printing.ReceiptLine
import com.ixnetra.pos.core.printing.RoutableComandaLine
import com.ixnetra.pos.core.sync.CachedFloor
import com.ixnetra.pos.core.sync.FloorCache
import com.ixnetra.pos.designsystem.components.IxnetraDialog
import com.ixnetra.pos.designsystem.components.IxnetraPillTextField
import com.ixnetra.pos.designsystem.components.PrimaryButton
import com.ixnetra.pos.designsystem.theme.IxnetraTheme
import com.ixnetra.pos.ui.auth.ManagerPinDialog
import com.ixnetra.pos.ui.checkout.CartController
import com.ixnetra.pos.ui.checkout.CatalogState
import com.ixnetra.pos.ui.checkout.PaymentSession
import com.ixnetra.pos.ui.checkout.onManagerPinEntered
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// ── Handlers of the floor and of a table's bill ──────────────────────────────────────────────────

/**
 * Loads tables and decor elements; on success saves them as the venue's cached floor. When the
 * tables can't be fetched, the last cached floor is shown ([fromCache] = true) with the error.
 */
internal suspend fun loadFloor(
    loadingFloor: MutableState<Boolean>, error: MutableState<String?>, session: PaymentSession,
    tables: MutableState<List<TableInfo>>, fromCache: MutableState<Boolean>,
    elements: MutableState<List<FloorElementInfo>>, floorCache: FloorCache,
) {
    // loadingFloor stays true for the whole load, including the cache fallback.
    loadingFloor.value = true
    val t = withContext(Dispatchers.IO) { fetchTables(session) }
    if (t is ApiResult.Ok) {
        // Elements are fetched only after the tables succeed. If the elements call fails, the
        // previous elements stay and are saved in the snapshot alongside the new tables.
        val e = withContext(Dispatchers.IO) { fetchFloorElements(session) }
        tables.value = t.value
        if (e is ApiResult.Ok) elements.value = e.value
        fromCache.value = false
        error.value = null
        // The snapshot is built from the state just written, so the cache holds exactly what is
        // shown.
        saveFloorSnapshot(floorCache, session, CachedFloor(tables.value, elements.value))
    } else {
        // The error stays set while the cached floor is shown. When no cache exists, the current
        // tables remain and fromCache keeps its previous value.
        error.value = if (t is ApiResult.HttpError) "No se pudo cargar el plano (${t.code})" else "Sin conexión"
        loadCachedFloor(floorCache, session)?.let {
            tables.value = it.tables
            elements.value = it.elements
            fromCache.value = true
        }
    }
    loadingFloor.value = false
}

/** Fetches the order again; null when it can't be read. */
internal suspend fun refreshOrder(onOrderChanged: (TpvOrder) -> Unit, session: PaymentSession, order: TpvOrder): TpvOrder? =
    (withContext(Dispatchers.IO) { session.api.tpvOrder(session.venue.id, order.id, session.token) } as? ApiResult.Ok)?.value

/** Runs [action] when [allowed]; otherwise leaves it waiting for a manager's authorisation. */
internal fun gated(managerAuthFor: MutableState<(() -> Unit)?>, allowed: Boolean, action: () -> Unit) {
    // The stored action is the one the panel's ManagerPinDialog is shown for. A second gated call
    // before authorisation replaces the first action.
    if (allowed) action() else managerAuthFor.value = action
}

/**
 * Ok maps to null, so assigning the result also clears an earlier error. For example, a 500 while
 * sending a round gives "No se pudo enviar la ronda (500)".
 */
private fun errorText(r: ApiResult<*>, what: String): String? = when (r) {
    is ApiResult.Ok -> null
    is ApiResult.HttpError -> if (r.code == 409) "La cuenta cambió en otra terminal; inténtalo de nuevo" else "No se pudo $what (${r.code})"
    is ApiResult.NetworkError -> "Sin conexión"
}

/** Deletes a line not yet paid; a 409 (stale version) retries once with the order read again. */
internal fun removeItem(
    scope: CoroutineScope, sending: MutableState<Boolean>, panelError: MutableState<String?>,
    onOrderChanged: (TpvOrder) -> Unit, session: PaymentSession, order: TpvOrder, iid: String,
) {
    scope.launch {
        sending.value = true
        // The first attempt uses the order as held. On a 409 the order is read again and the
        // second call gets the fresh copy. If the re-read fails, the 409 result stands and its
        // conflict text is shown.
        var r = withContext(Dispatchers.IO) { RemoveItemResultCall(session, order, iid)() }
        if (r is ApiResult.HttpError && r.code == 409) {
            refreshOrder(onOrderChanged, session, order)?.let { fresh -> r = withContext(Dispatchers.IO) { RemoveItemCall(session, order, iid, fresh)() } }
        }
        (r as? ApiResult.Ok)?.let { onOrderChanged(it.value) }
        panelError.value = errorText(r, "quitar el producto")
        sending.value = false
    }
}

/**
 * Sends the round: adds its lines to the order, pushes them to the kitchen display and prints the
 * comanda through the station routing; the round is emptied once the order took it.
 */
internal fun sendRound(
    round: CartController, scope: CoroutineScope, sending: MutableState<Boolean>, panelError: MutableState<String?>,
    order: TpvOrder, session: PaymentSession, bill: OpenBill, onOrderChanged: (TpvOrder) -> Unit,
) {
    // The lines are copied before launching, so later edits to the round don't change what is
    // sent. The same snapshot feeds the order, the kitchen display and the comanda.
    val lines = round.items.toList()
    // Empty rounds and taps while a send is running are ignored, so a double tap sends only once.
    if (lines.isEmpty() || sending.value) return
    scope.launch {
        sending.value = true
        // Only product lines become order items, and an empty modifier list is sent as null.
        // Because the held order.version is sent, a stale order returns 409 and the round is kept.
        val body = AddItemsBody(
            lines.mapNotNull { c ->
                (c.type as? CartItemType.ProductItem)?.let { AddItemBody(it.productId, c.quantity, c.selectedModifiers.map { m -> m.modifierId }.ifEmpty { null }, c.itemNote) }
            },
            order.version,
        )
        val r = withContext(Dispatchers.IO) { session.api.addOrderItems(session.venue.id, order.id, session.token, body) }
        panelError.value = errorText(r, "enviar la ronda")
        if (r is ApiResult.Ok) {
            // The round is cleared only after the order accepted the lines, so a failed send can
            // be retried with the same round.
            round.clear()
            onOrderChanged(r.value)
            // The kitchen display and the comanda are sent after the order update, so they use the
            // order number and covers from the held order.
            sendKdsRound(session, CreateKdsBody(order.orderNumber, "DINE_IN", order.id, lines.map { KdsItemBody(it.name, it.quantity, it.selectedModifiers.map { m -> m.modifierName }, it.itemNote) }))
            val settings = session.settings()
            // The printer falls back from the kitchen printer to the receipt printer to a default
            // PrinterConfig, and the venue type falls back to RESTAURANT.
            sendRoundComandas(
                session, "Mesa ${bill.table.number}", order.orderNumber,
                lines.map { RoutableComandaLine((it.type as? CartItemType.ProductItem)?.productId, it.categoryId, ComandaLine(it.quantity, it.name, it.selectedModifiers.map { m -> m.modifierName }, it.itemNote)) },
                session.venue.id, settings.kitchenPrinter ?: settings.receiptPrinter ?: PrinterConfig(), session.venue.type ?: "RESTAURANT", order.covers,
            )
        }
        sending.value = false
    }
}

/** Frees the table (its order is closed) and closes the panel. */
internal fun clearAndClose(scope: CoroutineScope, panelError: MutableState<String?>, onClosed: () -> Unit, session: PaymentSession, bill: OpenBill) {
    scope.launch {
        // The panel closes only on Ok; a failure leaves it open with the error shown.
        val r = withContext(Dispatchers.IO) { clearTableCall(session, bill) }
        panelError.value = errorText(r, "cerrar la mesa")
        if (r is ApiResult.Ok) onClosed()
    }
}

/** Prints the bill on the receipt printer. */
internal fun printBill(session: PaymentSession, order: TpvOrder, scope: CoroutineScope, printStatus: MutableState<String?>, assignedCustomer: MutableState<Customer?>) {
    // Without a receipt printer, only the message is set and nothing is printed.
    val cfg = session.settings().receiptPrinter ?: run { printStatus.value = "Configura una impresora de tickets"; return }
    // Each line's total and the order total are converted from pesos to cents, and unnamed
    // modifiers are left out. The customer name joins the first and last names present, and is
    // null when no customer is assigned.
    val data = ReceiptData(
        venueName = session.venue.name,
        orderNumber = order.orderNumber,
        lines = order.items.map { ReceiptLine(it.quantity, it.displayName, pesosToCents(it.totalPesos), it.modifiers.mapNotNull { m -> m.name }) },
        totalCents = pesosToCents(order.totalPesos),
        paymentMethodLabel = "Cuenta",
        customerName = assignedCustomer.value?.let { listOfNotNull(it.firstName, it.lastName).joinToString(" ") },
    )
    scope.launch {
        // Only PrintResult.Ok counts as printed; any other result shows the failure text.
        printStatus.value = if (printBillReceipt(session, cfg, data) == PrintResult.Ok) "Cuenta impresa" else "No se pudo imprimir la cuenta"
    }
}

/** Reprints the table's comanda (all its lines) on the kitchen printer. */
internal fun reprintComanda(order: TpvOrder, scope: CoroutineScope, session: PaymentSession, bill: OpenBill, printStatus: MutableState<String?>) {
    val settings = session.settings()
    // Uses the receipt printer when no kitchen printer is set. With neither, only the message is
    // set.
    val cfg = settings.kitchenPrinter ?: settings.receiptPrinter ?: run { printStatus.value = "Configura una impresora de cocina"; return }
    // Every order line is reprinted, not only the last round's lines.
    val comanda = ComandaData("Mesa ${bill.table.number}", order.orderNumber, order.items.map { ComandaLine(it.quantity, it.displayName, it.modifiers.mapNotNull { m -> m.name }, it.notes) }, order.covers)
    scope.launch {
        printStatus.value = if (reprintComandaReceipt(session, cfg, comanda) == PrintResult.Ok) "Comanda reimpresa" else "No se pudo reimprimir la comanda"
    }
}

/** Pays one line of the order ("Pagar") in cash. */
internal class PayItemAction(
    private val iid: String,
    private val scope: CoroutineScope,
    private val sending: MutableState<Boolean>,
    private val panelError: MutableState<String?>,
    private val onOrderChanged: (TpvOrder) -> Unit,
    private val session: PaymentSession,
    private val order: TpvOrder,
) : () -> Unit {
    override fun invoke() {
        // Does nothing when the line id is no longer in the held order.
        val item = order.items.firstOrNull { it.id == iid } ?: return
        scope.launch {
            sending.value = true
            // Pays exactly the line's total in cents as a per-product split. Each tap generates a
            // new idempotency key.
            val body = RecordPaymentBody(
                venueId = session.venue.id, amount = pesosToCents(item.totalPesos), splitType = "PERPRODUCT",
                staffId = session.staffId, paidProductsId = listOf(iid), idempotencyKey = newIdempotencyId(),
            )
            val r = withContext(Dispatchers.IO) { session.api.recordSplitPayment(session.venue.id, order.id, session.token, body) }
            panelError.value = errorText(r, "cobrar el producto")
            // On Ok the order is read again instead of being taken from the payment reply.
            if (r is ApiResult.Ok) refreshOrderAndNotify(onOrderChanged, session, order)
            sending.value = false
        }
    }
}

// ── The panel ────────────────────────────────────────────────────────────────────────────────────

/**
 * Cuenta de una mesa: líneas de la orden (anular, pagar), la ronda en curso con los productos del
 * catálogo, y las acciones de la cuenta (enviar ronda, imprimir, dividir, cliente, descuento,
 * cupón, cortesía, cerrar mesa).
 */
@Composable
internal fun TableBillPanel(bill: OpenBill, catalog: CatalogState, session: PaymentSession, onOrderChanged: (TpvOrder) -> Unit, onClosed: () -> Unit) {
    val order = bill.order
    val scope = rememberCoroutineScope()
    // The round survives recompositions and order updates, but starts empty for a different order
    // id.
    val round = remember(order.id) { CartController() }
    val sending = remember { mutableStateOf(false) }
    val panelError = remember { mutableStateOf<String?>(null) }
    val printStatus = remember { mutableStateOf<String?>(null) }
    val dialogBusy = remember { mutableStateOf(false) }
    val dialogError = remember { mutableStateOf<String?>(null) }
    val voidingItemId = remember { mutableStateOf<String?>(null) }
    // Holds the action waiting for manager authorisation; a non-null value shows ManagerPinDialog.
    val managerAuthFor = remember { mutableStateOf<(() -> Unit)?>(null) }
    // The authorizing manager's token, used for the void or comp that was waiting.
    val managerToken = remember { mutableStateOf<String?>(null) }
    val splitting = remember { mutableStateOf(false) }
    val assignedCustomer = remember { mutableStateOf<Customer?>(null) }
    val found = remember { mutableStateOf<List<Customer>>(emptyList()) }
    val customerQuery = remember { mutableStateOf("") }
    val discountText = remember { mutableStateOf("") }
    val couponText = remember { mutableStateOf("") }

    // The catalog is loaded only if it has never loaded before.
    LaunchedEffect(Unit) { if (!catalog.loadedOnce) catalog.load() }
    LaunchedEffect(order.id, order.version) {
        // Re-reads the order's customers whenever the order id or version changes. Only the first
        // one is shown, and a failed read keeps the previous value.
        val r = withContext(Dispatchers.IO) { FetchOrderCustomers(session, order).execute() }
        if (r is ApiResult.Ok) assignedCustomer.value = r.value.firstOrNull()
    }
    // The row content is rebuilt only when the order or session changes. The state holders it
    // receives are the same objects, so it always sees their current values.
    val content = remember(order, session) {
        TableBillItemContent(order.items, order, session, scope, onOrderChanged, dialogBusy, dialogError, voidingItemId, managerAuthFor, sending, panelError)
    }

    Row(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surface).padding(IxnetraTheme.spacing.lg)) {
        // Catálogo: un toque añade el producto a la ronda.
        Column(Modifier.weight(1f).fillMaxHeight().verticalScroll(rememberScrollState())) {
            Text("Agregar a la ronda", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(IxnetraTheme.spacing.sm))
            FlowRow(horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm), verticalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm)) {
                catalog.products.forEach { p ->
                    Column(
                        Modifier.width(140.dp).clip(RoundedCornerShape(IxnetraTheme.cornerRadius.lg))
                            .background(MaterialTheme.colorScheme.surfaceVariant)
                            .clickable(enabled = order.paymentStatus != "PAID") { round.addProduct(p) }
                            .padding(IxnetraTheme.spacing.md),
                    ) {
                        Text(p.name, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
                        Text(moneyCents(p.priceInCents), style = MaterialTheme.typography.labelSmall)
                    }
                }
            }
        }
        Spacer(Modifier.width(IxnetraTheme.spacing.lg))
        Column(Modifier.width(460.dp).fillMaxHeight().verticalScroll(rememberScrollState())) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Mesa ${bill.table.number} · #${order.orderNumber}", Modifier.weight(1f), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                TextButton(onClick = onClosed) { Text("Volver al plano") }
            }
            // Resta is the amount still to pay, taken from the held order.
            Text("${order.covers ?: 0} personas · Total ${money(order.totalPesos)} · Resta ${money(order.amountLeftPesos)}", color = MaterialTheme.colorScheme.onSurfaceVariant)
            LazyColumn(Modifier.fillMaxWidth().height(260.dp)) {
                items(order.items.size, key = { order.items[it].id ?: it }) { index -> content(this, index) }
            }
            if (round.items.isNotEmpty()) {
                Text("Ronda nueva", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
                round.items.forEach { item ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("${item.quantity}× ${item.name}", Modifier.weight(1f))
                        // The action is remembered per item id, so the same object is reused
                        // across recompositions.
                        TextButton(onClick = remember(item.id) { DecrementItemAction(round, item) }) { Text("−") }
                        TextButton(onClick = remember(item.id) { IncrementItemAction(round, item) }) { Text("+") }
                    }
                }
            }
            // Disabled while the round is empty or a send is running.
            PrimaryButton("Enviar ronda", onClick = SendRoundAction(round, scope, sending, panelError, order, session, bill, onOrderChanged), enabled = round.items.isNotEmpty() && !sending.value, loading = sending.value, fullWidth = true)
            Spacer(Modifier.height(IxnetraTheme.spacing.sm))
            FlowRow(horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm)) {
                OutlinedButton(onClick = PrintBillAction(session, order, scope, printStatus, assignedCustomer)) { Text("Imprimir cuenta") }
                OutlinedButton(onClick = ReprintComandaAction(order, scope, session, bill, printStatus)) { Text("Reimprimir comanda") }
                // Splitting is offered only while the order is unpaid and has lines.
                OutlinedButton(onClick = { splitting.value = true }, enabled = order.paymentStatus != "PAID" && order.items.isNotEmpty()) { Text("Dividir cuenta") }
                OutlinedButton(onClick = {
                    gated(managerAuthFor, Permissions.canComp(session.role)) {
                        scope.launch {
                            // Comps every line that has an id and isn't already paid.
                            val ids = order.items.mapNotNull { it.id }.filter { it !in order.paidItemIds }
                            // Uses the manager's token when one was entered, otherwise the staff
                            // token. The held version makes a stale order come back as 409.
                            val r = withContext(Dispatchers.IO) { compOrderCall(session, order, managerToken.value ?: session.token, CompItemsBody(ids, "Cortesía", session.staffId, order.version)) }
                            panelError.value = errorText(r, "aplicar la cortesía")
                            if (r is ApiResult.Ok) onOrderChanged(r.value)
                        }
                    }
                }, enabled = order.paymentStatus != "PAID") { Text("Cortesía") }
                OutlinedButton(onClick = ClearAndCloseAction(scope, panelError, onClosed, session, bill)) { Text("Cerrar mesa") }
            }
            // Cliente, descuento y cupón de la orden.
            Spacer(Modifier.height(IxnetraTheme.spacing.sm))
            val customer = assignedCustomer.value
            if (customer != null) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Cliente: ${listOfNotNull(customer.firstName, customer.lastName).joinToString(" ")}", Modifier.weight(1f))
                    // assignedCustomer is cleared as soon as removeCustomerFromOrder returns.
                    TextButton(onClick = { scope.launch { removeCustomerFromOrder(session, order, customer); assignedCustomer.value = null } }) { Text("Quitar cliente") }
                }
            } else {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    IxnetraPillTextField(customerQuery.value, { customerQuery.value = it }, "Teléfono o nombre", Modifier.weight(1f))
                    TextButton(onClick = {
                        scope.launch {
                            // The query is trimmed. On failure the results list is emptied and the
                            // error is shown.
                            val r = withContext(Dispatchers.IO) { session.api.searchCustomers(session.venue.id, session.token, q = customerQuery.value.trim()) }
                            found.value = (r as? ApiResult.Ok)?.value.orEmpty()
                            panelError.value = errorText(r, "buscar clientes")
                        }
                    }) { Text("Buscar") }
                }
                found.value.forEach { c ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(listOfNotNull(c.firstName, c.lastName).joinToString(" "), Modifier.weight(1f))
                        TextButton(onClick = {
                            scope.launch {
                                val r = withContext(Dispatchers.IO) { addCustomerCall(session, order, c) }
                                panelError.value = errorText(r, "agregar el cliente")
                                // On Ok the customer shows as assigned and the search results are
                                // cleared.
                                if (r is ApiResult.Ok) { assignedCustomer.value = c; found.value = emptyList() }
                            }
                        }) { Text("Agregar") }
                    }
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The input keeps digits only, at most three, so the value stays in 0..999. For
                // example, typing "12a5" leaves "125".
                IxnetraPillTextField(discountText.value, { discountText.value = it.filter(Char::isDigit).take(3) }, "Descuento %", Modifier.weight(1f))
                // Empty input does nothing.
                TextButton(onClick = {
                    val pct = discountText.value.toIntOrNull() ?: return@TextButton
                    scope.launch {
                        // The discount is sent with the freshly read version, or with the held one
                        // when the re-read fails, so the version sent matches the server's latest
                        // where possible.
                        val fresh = refreshOrder(onOrderChanged, session, order) ?: order
                        val r = withContext(Dispatchers.IO) { ApplyDiscountCall(session, order, session.token, ApplyDiscountBody("PERCENTAGE", pct.toDouble(), session.staffId, fresh.version), fresh).execute() }
                        panelError.value = errorText(r, "aplicar el descuento")
                        if (r is ApiResult.Ok) { onOrderChanged(r.value); discountText.value = "" }
                    }
                }) { Text("Aplicar descuento") }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                IxnetraPillTextField(couponText.value, { couponText.value = it }, "Cupón", Modifier.weight(1f))
                TextButton(onClick = {
                    scope.launch {
                        val r = withContext(Dispatchers.IO) { ApplyCouponCall(session, order, session.token, couponText.value).execute() }
                        // A 400 is shown as an invalid or expired coupon, and other results use
                        // the shared texts. On Ok the field is cleared and the order is re-read.
                        panelError.value = if (r is ApiResult.HttpError && r.code == 400) "Cupón no válido o vencido" else errorText(r, "aplicar el cupón")
                        if (r is ApiResult.Ok) { couponText.value = ""; refreshOrderAndNotify(onOrderChanged, session, order) }
                    }
                }) { Text("Aplicar cupón") }
            }
            printStatus.value?.let { Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant) }
            panelError.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        }
    }

    // After a valid PIN, onManagerPinEntered receives the waiting action, both holders and the
    // manager's token.
    managerAuthFor.value?.let { run ->
        ManagerPinDialog(session, "anular o dar cortesía", onAuthorized = { tk -> onManagerPinEntered(run, managerAuthFor, managerToken, tk) },
            onDismiss = { managerAuthFor.value = null })
    }

    voidingItemId.value?.let { iid ->
        val reason = remember(iid) { mutableStateOf("") }
        IxnetraDialog(
            title = "Anular producto",
            onDismiss = { voidingItemId.value = null },
            dismissEnabled = !dialogBusy.value,
            actions = {
                PrimaryButton("Anular", onClick = {
                    dialogBusy.value = true
                    scope.launch {
                        // The order is read again before voiding, falling back to the held copy
                        // when the read fails.
                        val fresh = refreshOrder(onOrderChanged, session, order) ?: order
                        val r = withContext(Dispatchers.IO) {
                            // The manager's token is used when one was entered. The button stays
                            // disabled until the reason is non-blank.
                            voidItemWithVersion(session, order, managerToken.value ?: session.token, VoidItemsBody(listOf(iid), reason.value.trim(), session.staffId, order.version), fresh)
                        }
                        dialogBusy.value = false
                        dialogError.value = errorText(r, "anular el producto")
                        // On Ok the dialog closes and the order is read again; on failure it stays
                        // open and shows the error.
                        if (r is ApiResult.Ok) { voidingItemId.value = null; refreshOrderAndNotify(onOrderChanged, session, order) }
                    }
                }, enabled = reason.value.isNotBlank() && !dialogBusy.value, loading = dialogBusy.value, fullWidth = true)
            },
        ) {
            IxnetraPillTextField(reason.value, { reason.value = it }, "Motivo")
            dialogError.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        }
    }

    if (splitting.value) {
        IxnetraDialog(title = "Dividir cuenta", onDismiss = { splitting.value = false }) {
            // The amount paid so far is the total minus what remains, in cents. For example, a
            // 500.00 total with 120.00 left gives 50000 − 12000 = 38000. After a split payment the
            // order is refreshed through refreshOrderAndUnsplit, then again through
            // refreshOrderAndNotify.
            SplitBillPanel(
                session = session,
                order = order,
                totalCents = pesosToCents(order.totalPesos),
                paidSoFarCents = pesosToCents(order.totalPesos) - pesosToCents(order.amountLeftPesos),
                tableNumber = bill.table.number,
                onPaid = { scope.launch { refreshOrderAndUnsplit(onOrderChanged, session, order, splitting); refreshOrderAndNotify(onOrderChanged, session, order) } },
                onClosed = { splitting.value = false },
            )
        }
    }
}
