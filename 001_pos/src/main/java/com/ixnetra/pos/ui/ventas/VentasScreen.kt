/*
 * Shows the venue's sales screen. It loads the order list into state owned by VentasScreen and
 * works out today's paid count and total from it. A pill toggle switches between a transactions
 * view and ReportsView. The transactions view shows KPI cards, a client-side search, a reprint
 * status line and the order rows, and picking a row draws OrderDetailPanel over the list. load and
 * reprint are the only code here that talks to the API or the printer: they do that work on
 * Dispatchers.IO and write results back into MutableState that the composables read, so each
 * result triggers a recomposition.
 */
package com.ixnetra.pos.ui.ventas

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ixnetra.pos.core.model.OrderSummary
import com.ixnetra.pos.core.model.totalPesos
import com.ixnetra.pos.core.util.localYmd
import com.ixnetra.pos.core.util.nowEpochMillis
import com.ixnetra.pos.core.util.parseIsoMillis
import com.ixnetra.pos.designsystem.theme.IxnetraTheme
import com.ixnetra.pos.designsystem.theme.numericStyles
import com.ixnetra.pos.designsystem.theme.nitidoCanvas
import com.ixnetra.pos.ui.checkout.PaymentSession
import kotlinx.coroutines.launch
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import com.ixnetra.pos.designsystem.components.AccentIconChip
import com.ixnetra.pos.designsystem.theme.nitidoElevated
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.outlined.Print
import com.ixnetra.pos.core.model.money
import com.ixnetra.pos.designsystem.components.pressClickable
import com.ixnetra.pos.designsystem.components.pressScale
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material.icons.automirrored.filled.ReceiptLong
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Payments
import androidx.compose.runtime.MutableState
import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.printing.PrintResult
import com.ixnetra.pos.core.printing.ReceiptData
import com.ixnetra.pos.core.printing.ReceiptLine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.ui.unit.sp
import com.ixnetra.pos.designsystem.components.IxnetraCard
import com.ixnetra.pos.designsystem.components.SearchPillField
import kotlin.Triple

/**
 * Shared cap for the header column and the transactions content, so both stay the same width and
 * their left edges line up on wide screens.
 */
private val ContentMaxWidth = 1320.dp

/**
 * Owns all of the screen's state. Child composables get plain values and callbacks, and only this
 * function, load and reprint write to the MutableState holders.
 */
@Composable
fun VentasScreen(session: PaymentSession) {
    // Null means nothing has loaded yet. TransaccionesContent treats a null list with no error as
    // the loading state. A refresh does not reset it to null, so the old rows stay on screen while
    // load runs.
    val orders = remember { mutableStateOf<List<OrderSummary>?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    // Only reprint writes this, so the last printing message stays until the next reprint replaces
    // it.
    val reprintStatus = remember { mutableStateOf<String?>(null) }
    // Kept here rather than inside TransaccionesContent, so the search text survives switching to
    // Reportes and back, when that content leaves composition.
    val query = remember { mutableStateOf("") }
    // While this is non-null, OrderDetailPanel is drawn over the list. Its onClose sets it back to
    // null.
    val selected = remember { mutableStateOf<OrderSummary?>(null) }
    val view = remember { mutableStateOf(VentasView.TRANSACCIONES) }
    val scope = rememberCoroutineScope()

    // Runs load when the screen first appears and again whenever the venue id changes; a change
    // cancels the previous run before the new one starts.
    LaunchedEffect(session.venue.id) { load(session, orders, error) }

    val list = orders.value
    // The local calendar day of the current time. Each order's creation time is reduced the same
    // way so the two can be compared as plain day values.
    val todayYmd = localYmd(nowEpochMillis())
    // An order with no createdAt gives null, which never equals todayYmd, so it is left out. While
    // the list is still null, today is empty and both KPIs show zero.
    val today = list?.filter { o -> o.createdAt?.let { parseIsoMillis(it) }?.let { localYmd(it) } == todayYmd } ?: emptyList()
    // Only the exact string "PAID" counts. For example, orders today of PAID 100, PARTIAL 50 and
    // PAID 20.5 give paidCount 2 and totalHoy 120.5.
    val paidToday = today.filter { it.paymentStatus == "PAID" }
    val totalHoy = paidToday.sumOf { it.totalPesos }

    // Full width, but content centered to a max width — wide screens don't sprawl.
    Column(
        modifier = Modifier.fillMaxSize().background(nitidoCanvas(MaterialTheme.colorScheme)),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Bottom padding is zero because the Spacer after this header column provides the gap to
        // the body.
        Column(
            modifier =
            Modifier.widthIn(max = ContentMaxWidth).fillMaxWidth()
                .padding(start = IxnetraTheme.spacing.xxxl, top = IxnetraTheme.spacing.xxxl, end = IxnetraTheme.spacing.xxxl, bottom = 0.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "Ventas",
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.headlineMedium,
                )
                Spacer(Modifier.weight(1f))
                // The refresh button appears only in the transactions view, since that is the only
                // view that reads the loaded orders.
                if (view.value == VentasView.TRANSACCIONES) {
                    OutlinedButton(
                        // "Actualizar" is itself a suspend call here, so it goes
                        // through the view scope.
                        onClick = { scope.launch { load(session, orders, error) } },
                        shape = RoundedCornerShape(IxnetraTheme.cornerRadius.button),
                    ) { Icon(Icons.Filled.Refresh, null); Text("Actualizar") }
                }
            }
            Spacer(Modifier.height(IxnetraTheme.spacing.lg))
            VentasViewToggle(
                selected = view.value,
                onSelect = { view.value = it },
            )
        }
        Spacer(Modifier.height(IxnetraTheme.spacing.xl))

        // weight(1f) hands the body whatever height the header leaves, so the LazyColumn further
        // down gets a bounded height to scroll within.
        Box(modifier = Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.TopStart) {
            when (view.value) {
                VentasView.TRANSACCIONES ->
                    Box(modifier = Modifier.fillMaxSize()) {
                        TransaccionesContent(
                            list = list,
                            error = error.value,
                            paidCount = paidToday.size,
                            totalHoy = totalHoy,
                            query = query.value,
                            onQueryChange = { query.value = it },
                            reprintStatus = reprintStatus.value,
                            onSelect = { selected.value = it },
                            onReprint = { id -> reprint(session, scope, reprintStatus, id) },
                            modifier = Modifier.align(Alignment.TopCenter)
                                .widthIn(max = ContentMaxWidth).fillMaxSize()
                                .padding(horizontal = IxnetraTheme.spacing.xxxl),
                        )
                        // Drawn after the list in the same Box, so the panel sits on top of it.
                        // The panel's onReprint callback runs load again to refresh the order
                        // list.
                        selected.value?.let { summary ->
                            OrderDetailPanel(
                                session = session,
                                summary = summary,
                                onClose = { selected.value = null },
                                onReprint = { scope.launch { load(session, orders, error) } },
                            )
                        }
                    }
                // The reports view receives only the session and does its own work from it.
                VentasView.REPORTES -> ReportsView(session)
            }
        }
    }
}

// Tarjeta de resumen: chip de acento con icono, etiqueta y valor dentro de una columna
// recortada y con borde.
@Composable
private fun SummaryStatCard(
    modifier: Modifier,
    icon: ImageVector,
    accent: Color,
    label: String,
    value: String,
    valueColor: Color = MaterialTheme.colorScheme.onSurface,
) {
    // A single shape value is used for both the clip and the border, so the border follows the
    // clipped corners exactly.
    val shape = RoundedCornerShape(IxnetraTheme.cornerRadius.xl)
    // fillMaxHeight lets each card stretch to the row's intrinsic height when the cards sit side
    // by side, so they end up the same height.
    Column(
        modifier =
            modifier
                .fillMaxHeight()
                .clip(shape)
                .background(nitidoElevated(MaterialTheme.colorScheme))
                .border(1.dp, MaterialTheme.colorScheme.outlineVariant, shape)
                .padding(IxnetraTheme.spacing.xl),
    ) {
        AccentIconChip(icon = icon, accent = accent)
        Spacer(modifier = Modifier.height(IxnetraTheme.spacing.md))
        Text(
            text = label,
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        Spacer(modifier = Modifier.height(IxnetraTheme.spacing.xxs))
        // tnum: cifras tabulares, los dígitos no se mueven al actualizarse el valor.
        Text(
            text = value,
            style =
                MaterialTheme.typography.headlineMedium.copy(
                    fontFeatureSettings = "tnum",
                ),
            color = valueColor,
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * One sale row. Tapping anywhere calls onClick, while the Reimprimir button has its own handler.
 * It passes pressedScale = 1f to pressScale, where VentasSegment uses the default.
 */
@Composable
fun OrderRow(
    order: OrderSummary,
    onClick: () -> Unit,
    onReprint: () -> Unit,
) {
    val interactionSource = remember { MutableInteractionSource() }
    Row(
        Modifier
            .fillMaxWidth()
            .pressScale(interactionSource, pressedScale = 1f)
            .pressClickable(
                interactionSource = interactionSource,
                onClick = onClick,
            )
            .padding(horizontal = IxnetraTheme.spacing.xl, vertical = IxnetraTheme.spacing.lg),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    order.orderNumber,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurface,
                )
                Spacer(Modifier.width(IxnetraTheme.spacing.sm))
                StatusChip(order.paymentStatus)
            }
            // Time part (HH:mm) of the ISO timestamp
            val hora = order.createdAt?.substringAfter("T")?.take(5) ?: ""
            // A null or blank staff name adds nothing, so the line ends right after the item
            // count.
            val staff = order.staffName?.takeIf { it.isNotBlank() }?.let { " · $it" } ?: ""
            // An itemCount of 1 reads "1 artículo", while null reads "0 artículos", because null
            // counts as zero both in the number and in the plural check.
            Text(
                "$hora · ${order.itemCount ?: 0} artículo${if ((order.itemCount ?: 0) == 1) "" else "s"}$staff",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        Text(
            money(order.totalPesos),
            // Tabular figures keep amounts aligned between rows
            style = MaterialTheme.typography.titleMedium.copy(fontFeatureSettings = "tnum"),
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.onSurface,
        )
        Spacer(Modifier.width(IxnetraTheme.spacing.lg))
        OutlinedButton(
            onClick = onReprint,
            shape = RoundedCornerShape(IxnetraTheme.cornerRadius.button),
        ) {
            Icon(Icons.Outlined.Print, contentDescription = null, modifier = Modifier.size(16.dp))
            Spacer(Modifier.width(IxnetraTheme.spacing.xxs))
            Text("Reimprimir")
        }
    }
}

// Draws one selectable pill-shaped segment.
@Composable
private fun VentasSegment(label: String, active: Boolean, onClick: () -> Unit) {
    val shape = RoundedCornerShape(percent = 50)
    val interaction = remember { MutableInteractionSource() }
    // Padding comes after pressClickable, so the whole padded pill is tappable. heightIn keeps the
    // tap target at least 40.dp tall.
    Box(
        modifier = Modifier
            .pressScale(interaction)
            .clip(shape)
            .background(if (active) MaterialTheme.colorScheme.primary else Color.Transparent)
            .pressClickable(interaction, onClick = onClick)
            .heightIn(min = 40.dp)
            .padding(
                horizontal = IxnetraTheme.spacing.xl,
                vertical = IxnetraTheme.spacing.sm,
            ),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            label,
            color = if (active) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurfaceVariant,
            fontWeight = if (active) FontWeight.SemiBold else FontWeight.Medium,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}

/**
 * Clears the error first, so a retry removes the old message before the request finishes. The
 * request runs on IO, and the state writes happen back in the caller's context. On failure the
 * previous list is kept and only the error is set; an HTTP 500, for example, gives "No se pudieron
 * cargar las ventas (500)".
 */
suspend fun load(
    session: PaymentSession,
    orders: MutableState<List<OrderSummary>?>,
    error: MutableState<String?>,
) {
    error.value = null
    when (val r = withContext(Dispatchers.IO) { session.api.listOrders(session.venue.id, session.token) }) {
        is ApiResult.Ok -> orders.value = r.value.data
        is ApiResult.HttpError -> error.value = "No se pudieron cargar las ventas (${r.code})"
        is ApiResult.NetworkError -> error.value = "Sin conexión"
    }
}

/**
 * A plain function, so row callbacks can call it without a coroutine. It checks for a printer
 * synchronously and then does the fetch and print inside scope. In VentasScreen that scope is
 * rememberCoroutineScope, so the job is cancelled if the screen leaves composition.
 */
internal fun reprint(
    session: PaymentSession,
    scope: CoroutineScope,
    reprintStatus: MutableState<String?>,
    o: OrderSummary,
) {
    // The settings are read on every reprint, so a printer configured after the screen opened is
    // picked up without reloading.
    val printer = session.settings().receiptPrinter
    if (printer == null) {
        reprintStatus.value = "Configura una impresora en Más para reimprimir"
        return
    }
    // Set before any work starts, so the user sees feedback while the detail request is still in
    // flight.
    reprintStatus.value = "Imprimiendo ${o.orderNumber}…"
    scope.launch {
        // Recarga el detalle de la orden para reconstruir el ticket.
        val detail = withContext(Dispatchers.IO) { fetchOrderDetail(session, o) }
        // Any result other than Ok produces the same message and skips printing.
        if (detail !is ApiResult.Ok) {
            reprintStatus.value = "No se pudo cargar la orden"
            return@launch
        }
        val d = detail.value
        // The receipt is built from the freshly fetched detail, not from the list summary, because
        // only the detail has the line items and payments.
        val receipt = ReceiptData(
            venueName = session.venue.name,
            orderNumber = d.orderNumber,
            lines = d.items.map { li ->
                ReceiptLine(
                    quantity = li.quantity,
                    name = li.productName ?: "Artículo",
                    totalCents = ((li.total?.content?.toDoubleOrNull() ?: 0.0) * 100).roundToInt(),
                    modifiers = li.modifiers.mapNotNull { it.name },
                )
            },
            totalCents = ((d.total?.content?.toDoubleOrNull() ?: 0.0) * 100).roundToInt(),
            // Named as the reports name them; an order with no payment shows a dash.
            paymentMethodLabel = paymentMethodLabel(d.payments.firstOrNull()?.method),
            footer = "REIMPRESIÓN",
        )
        // Printing runs on IO. Any result other than PrintResult.Ok reports the failure message
        // with the order number.
        val res = withContext(Dispatchers.IO) { printReceiptSafely(session, printer, receipt) }
        reprintStatus.value =
            if (res is PrintResult.Ok) "Ticket de ${d.orderNumber} reimpreso"
            else "No se pudo imprimir ${d.orderNumber}"
    }
}

private fun viewChanged(view: MutableState<VentasView>, it: VentasView) { view.value = it }

private fun queryChanged(query: MutableState<String>, it: String) { query.value = it }

private fun orderSelected(selected: MutableState<OrderSummary?>, it: OrderSummary) { selected.value = it }

/**
 * The three card helpers below fix the icon, accent and label of a SummaryStatCard, and the caller
 * supplies only the value and a modifier.
 */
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
 * Counts every loaded order, not just today's. A null list shows 0.
 */
@Composable
private fun recentOrdersCard(list: List<OrderSummary>?, m: Modifier) = SummaryStatCard(
    modifier = m,
    icon = Icons.AutoMirrored.Filled.ReceiptLong,
    accent = MaterialTheme.colorScheme.onSurfaceVariant,
    label = "Órdenes recientes",
    value = list.orEmpty().size.toString(),
)

// Summary cards of the transactions view: stacked in a column below 640.dp,
// otherwise a row of equally weighted cards.
@Composable
private fun BoxWithConstraintsScope.TransaccionesCards(
    paidCount: Int,
    totalHoy: Double,
    list: List<OrderSummary>,
) {
    // Tarjetas iguales en fila en tablet/escritorio; apilado en móvil.
    if (maxWidth < 640.dp) {
        Column(verticalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.md)) {
            paidTodayCard(paidCount, Modifier.fillMaxWidth())
            totalCollectedCard(totalHoy, Modifier.fillMaxWidth())
            recentOrdersCard(list, Modifier.fillMaxWidth())
        }
    } else {
        // IntrinsicSize.Max sizes the row to its tallest card, and each card's fillMaxHeight then
        // matches that height.
        Row(
            modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Max),
            horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.md),
            verticalAlignment = Alignment.Top,
        ) {
            paidTodayCard(paidCount, Modifier.weight(1f))
            totalCollectedCard(totalHoy, Modifier.weight(1f))
            recentOrdersCard(list, Modifier.weight(1f))
        }
    }
}

// ──────────────────────────────────────────────────────────────

private fun LazyListScope.transaccionesOrderItems(
    filtered: List<OrderSummary>,
    onSelect: (OrderSummary) -> Unit,
    onReprint: (OrderSummary) -> Unit,
) {
    items(
        filtered,
        key = { it.id },
    ) { o ->
        OrderRow(o, onClick = { onSelect(o) }, onReprint = { onReprint(o) })
    }
}

/**
 * Lays out, top to bottom: the KPIs, the search field, the reprint status and then one of loading,
 * error, empty or the filtered table. All of its inputs arrive as values, and changes go back to
 * VentasScreen through the callbacks.
 */
@Composable
private fun TransaccionesContent(
    list: List<OrderSummary>?,
    error: String?,
    paidCount: Int,
    totalHoy: Double,
    query: String,
    onQueryChange: (String) -> Unit,
    reprintStatus: String?,
    onSelect: (OrderSummary) -> Unit,
    onReprint: (OrderSummary) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        BoxWithConstraints(Modifier.fillMaxWidth()) {
            val spacing = IxnetraTheme.spacing
            // A strict comparison, so at exactly 640.dp the KPI cards stack in a column.
            val twoKpis = maxWidth > 640.dp
            val numberStyle = IxnetraTheme.numericStyles.numberXl.copy(fontSize = 32.sp)
            // Each Triple holds a label, a value and an optional footnote. Both footnotes here are
            // empty, so the footnote Text is skipped.
            val kpis = listOf(
                Triple("Ventas hoy", paidCount.toString(), ""),
                Triple("Total hoy", money(totalHoy), ""),
            )
            if (twoKpis) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(spacing.lg)) {
                    kpis.forEach { (label, value, w) ->
                        IxnetraCard(modifier = Modifier.weight(1f)) {
                            Column {
                                Text(label, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
                                Spacer(Modifier.height(spacing.sm))
                                Text(value, style = numberStyle, color = MaterialTheme.colorScheme.onSurface)
                                if (w.isNotEmpty()) { Spacer(Modifier.height(spacing.xs)); Text(w, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }
                            }
                        }
                    }
                }
            } else {
                Column(verticalArrangement = Arrangement.spacedBy(spacing.lg)) {
                    kpis.forEach { (label, value, w) ->
                        IxnetraCard(fillWidth = true) {
                            Column {
                                Text(label, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
                                Spacer(Modifier.height(spacing.sm))
                                Text(value, style = numberStyle, color = MaterialTheme.colorScheme.onSurface)
                                if (w.isNotEmpty()) { Spacer(Modifier.height(spacing.xs)); Text(w, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }
                            }
                        }
                    }
                }
            }
        }

        Spacer(Modifier.height(IxnetraTheme.spacing.xl))

        // Barra de búsqueda (pill redondeada, ancho compacto, alineada a la
        // izquierda). Solo se muestra cuando hay ventas cargadas.
        if (!list.isNullOrEmpty()) {
            SearchPillField(
                value = query,
                onValueChange = onQueryChange,
                placeholder = "Buscar por # de orden o total",
                modifier = Modifier.widthIn(max = 480.dp).fillMaxWidth(),
                48.dp,
            )
            Spacer(Modifier.height(IxnetraTheme.spacing.lg))
        }

        // Shown above the results, so the printing feedback stays visible however far the list has
        // scrolled.
        reprintStatus?.let {
            Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.primary)
            Spacer(Modifier.height(IxnetraTheme.spacing.sm))
        }

        when {
            // The order of the branches decides what shows. The third branch is reached only when
            // error is null and list is non-null, because a null list with no error stops at the
            // first branch and any error stops at the second.
            list == null && error == null -> Row(verticalAlignment = Alignment.CenterVertically) {
                CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
                Spacer(Modifier.width(IxnetraTheme.spacing.md))
                Text("Cargando ventas…", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            error != null -> Text(error, color = MaterialTheme.colorScheme.error)
            list!!.isEmpty() -> Text("Aún no hay ventas. La primera del día aparecerá aquí.", color = MaterialTheme.colorScheme.onSurfaceVariant)
            else -> {
                // Filtrado cliente-side sobre la lista cargada: por número de
                // orden (sin distinguir mayúsculas) o por el total formateado.
                val q = query.trim()
                // The query is compared with whatever money() returns for each total, so a search
                // by amount has to be typed in that format. Trimming means a query of only spaces
                // shows the whole list.
                val filtered = if (q.isBlank()) list else list.filter { order ->
                    order.orderNumber.contains(q, ignoreCase = true) ||
                        money(order.totalPesos).contains(q)
                }
                // Tabla única con borde y esquinas redondeadas a todo el ancho.
                Column(
                    Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(IxnetraTheme.cornerRadius.xl))
                        .background(nitidoElevated(MaterialTheme.colorScheme))
                        .border(1.dp, MaterialTheme.colorScheme.outlineVariant, RoundedCornerShape(IxnetraTheme.cornerRadius.xl)),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The no-results message is drawn above a LazyColumn that has no items.
                    if (filtered.isEmpty()) {
                        Text(
                            "Sin resultados para \"$q\".",
                            modifier = Modifier.padding(IxnetraTheme.spacing.xl),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                    LazyColumn {
                        filtered.forEachIndexed { i, order ->
                            item(key = order.id) {
                                // The divider is part of each item after the first, so it scrolls
                                // with its row and never appears above the first row.
                                if (i > 0) HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                                OrderRow(
                                    order = order,
                                    onClick = { onSelect(order) },
                                    onReprint = { onReprint(order) },
                                )
                            }
                        }
                    }
                }
                Spacer(Modifier.height(IxnetraTheme.spacing.xxxl))
            }
        }
    }
}

@Composable
private fun StatusChip(paymentStatus: String?) {
    // Maps the three known statuses to a label and a tint. Any other value is shown as it is with
    // a neutral tint, and null shows a dash.
    val (label, bg, fg) = when (paymentStatus) {
        "PAID" -> Triple("Pagada", IxnetraTheme.colors.successTint, IxnetraTheme.colors.onSuccessTint)
        "PENDING" -> Triple(
            "Pendiente",
            MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.15f),
            MaterialTheme.colorScheme.onSurfaceVariant
        )
        "PARTIAL" -> Triple("Parcial", IxnetraTheme.colors.warningTint, IxnetraTheme.colors.onWarningTint)
        else -> Triple(
            paymentStatus ?: "—",
            MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.15f),
            MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(bg)
            .padding(horizontal = IxnetraTheme.spacing.sm, vertical = IxnetraTheme.spacing.xxs),
        contentAlignment = Alignment.TopStart
    ) {
        Text(
            text = label,
            color = fg,
            style = MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.SemiBold
        )
    }
}


/**
 * Two segments on a bordered pill track. onSelect is called even when the tapped segment is
 * already selected.
 */
@Composable
private fun VentasViewToggle(
    selected: VentasView,
    onSelect: (VentasView) -> Unit,
    modifier: Modifier = Modifier
) {
    val outline = MaterialTheme.colorScheme.outlineVariant
    val track = nitidoElevated(MaterialTheme.colorScheme)
    // The Int overload takes a percentage, so 50 gives fully rounded ends at any height, matching
    // the segments drawn inside.
    val shape = RoundedCornerShape(50)
    Row(
        modifier = modifier
            .clip(shape)
            .background(track)
            .border(1.dp, outline, shape)
            .padding(IxnetraTheme.spacing.xxs),
        horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.xxs),
        verticalAlignment = Alignment.Top
    ) {
        VentasSegment(
            label = "Transacciones",
            active = selected == VentasView.TRANSACCIONES,
            onClick = { onSelect(VentasView.TRANSACCIONES) }
        )
        VentasSegment(
            label = "Reportes",
            active = selected == VentasView.REPORTES,
            onClick = { onSelect(VentasView.REPORTES) }
        )
    }
}
