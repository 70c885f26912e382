/*
 * Builds a sales report screen for the session's venue, with a period choice, KPI cards, a bar
 * chart over time, payment-method bars and ranked item and category lists. ReportsView keeps all
 * screen state in remembered values. A LaunchedEffect keyed on the period, the custom dates and
 * the venue id clears that state, runs the fetches off the main thread and writes the results
 * back. The private composables below only render the values and callbacks they receive. The
 * session's plan decides which periods can be picked and whether an upgrade note is shown.
 */
package com.ixnetra.pos.ui.ventas

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.PeriodSales
import com.ixnetra.pos.core.model.SalesPaymentMethodBreakdown
import com.ixnetra.pos.core.model.SalesSummary
import com.ixnetra.pos.core.model.TopItem
import com.ixnetra.pos.core.model.asDouble
import com.ixnetra.pos.core.model.asMoney
import com.ixnetra.pos.core.model.money
import com.ixnetra.pos.core.util.nowEpochMillis
import com.ixnetra.pos.designsystem.components.IxnetraLoadingState
import com.ixnetra.pos.designsystem.components.IxnetraPillTextField
import com.ixnetra.pos.designsystem.components.PlanGateInlineNote
import com.ixnetra.pos.designsystem.components.TierBadge
import com.ixnetra.pos.designsystem.theme.IxnetraTheme
import com.ixnetra.pos.ui.checkout.PaymentSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reports screen: period selector → KPI grid → sales-over-time bar chart →
 * payment breakdown bars → top items + categories ranked lists.
 */
@Composable
fun ReportsView(session: PaymentSession) {
    // State lives in remember, so it lasts only while this composable stays in the composition;
    // showMore is not reset by the effect, so an expanded KPI grid stays expanded across period
    // changes.
    var period by remember { mutableStateOf(ReportPeriod.HOY) }
    var customStart by remember { mutableStateOf<String?>(null) }
    var customEnd by remember { mutableStateOf<String?>(null) }
    var summary by remember { mutableStateOf<SalesSummary?>(null) }
    var byPayment by remember { mutableStateOf(listOf<SalesPaymentMethodBreakdown>()) }
    var byPeriod by remember { mutableStateOf(listOf<PeriodSales>()) }
    var topItems by remember { mutableStateOf(listOf<TopItem>()) }
    var categories by remember { mutableStateOf(listOf<TopItem>()) }
    var loading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    var showMore by remember { mutableStateOf(false) }

    // advanced is true when the plan needs no upgrade for ADVANCED_REPORTS; it drives both the
    // locking of pills and the inline plan note.
    val advanced = !session.plan.requiresUpgrade("ADVANCED_REPORTS")
    // When the plan gives no tier label for the feature, "Pro" is shown on locked pills and in the
    // note.
    val requiredTier = session.plan.requiredTierLabel("ADVANCED_REPORTS") ?: "Pro"

    // Re-fetch whenever the period, the custom range or the venue changes.
    LaunchedEffect(period, customStart, customEnd, session.venue.id) {
        // Setting loading first makes the loading block appear while the sections below render
        // their cleared, empty state.
        loading = true
        error = null
        // Clear stale items so an error/empty result never shows the previous period's items.
        topItems = emptyList()
        categories = emptyList()
        summary = null
        byPayment = emptyList()
        byPeriod = emptyList()
        // The range comes from the selected period, the current time and the two custom strings,
        // so the same period gives a different range on each run as now moves.
        val (start, end) = periodRange(period, nowEpochMillis(), customStart, customEnd)
        val type = reportTypeFor(period)
        // The three fetches run one after another on the IO dispatcher, and nothing is written to
        // state until all three have returned; if a key changes meanwhile, LaunchedEffect cancels
        // this run and starts a new one.
        val s = withContext(Dispatchers.IO) { fetchSalesSummary(session, start, end, type) }
        val it = withContext(Dispatchers.IO) { fetchTopItems(session, start, end) }
        val c = withContext(Dispatchers.IO) { fetchCategories(session, start, end) }
        // Only the summary result sets error; its Ok value may itself be null, which leaves the
        // summary null and both breakdown lists empty.
        when (s) {
            is ApiResult.Ok -> {
                val d = s.value
                // d?.summary stays null when the response carries no summary, and KpiSection then
                // shows its fallback values.
                summary = d?.summary
                byPayment = d?.byPaymentMethod ?: emptyList()
                byPeriod = d?.byPeriod ?: emptyList()
            }
            is ApiResult.HttpError ->
                error = if (s.code == 403 || s.code == 402) "Reportes no disponibles para tu usuario o plan."
                        else "No se pudieron cargar los reportes (${s.code})"
            is ApiResult.NetworkError -> error = "Sin conexión"
        }
        // Top items / categories are best-effort: a failure just leaves the lists empty.
        if (it is ApiResult.Ok) topItems = it.value?.items ?: emptyList()
        // Categories follow the same best-effort rule as top items, so a failed request shows "Sin
        // datos" rather than an error.
        if (c is ApiResult.Ok) categories = c.value?.items ?: emptyList()
        // loading is cleared only at the end of a run that was not cancelled; a newer run sets it
        // to true again itself.
        loading = false
    }

    val spacing = IxnetraTheme.spacing
    // contentWidth caps every section at 960dp while letting it fill narrower screens, so all
    // sections share one column width.
    val contentWidth = Modifier.widthIn(max = 960.dp).fillMaxWidth()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surfaceContainer)
            .verticalScroll(rememberScrollState())
            .padding(spacing.xxl),
    ) {
        // The header texts, like every section below, stay visible during loading and on error;
        // only the banner and the loading block come and go.
        Text("Reportes", style = MaterialTheme.typography.headlineMedium,
            color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.Bold)
        Text("Ventas, métodos de pago y productos del periodo seleccionado.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant)
        Spacer(Modifier.height(spacing.lg))

        // Choosing a pill only changes period, which is an effect key, so the reload follows from
        // the recomposition and not from this callback.
        PeriodSelector(period, advanced, requiredTier, { period = it }, contentWidth)
        // The date fields appear only for PERSONALIZADO; the typed values stay in state when
        // another period is picked.
        if (period == ReportPeriod.PERSONALIZADO) {
            Spacer(Modifier.height(spacing.sm))
            CustomRangeFields(customStart, customEnd, { customStart = it }, { customEnd = it }, contentWidth)
        }
        if (!advanced) {
            Spacer(Modifier.height(spacing.sm))
            PlanGateInlineNote(requiredTier, contentWidth)
        }
        Spacer(Modifier.height(spacing.xl))

        // The banner sits above the loading block, so a message from the last run stays visible
        // until the next run clears error.
        error?.let {
            ErrorBanner(it, contentWidth)
            Spacer(Modifier.height(spacing.lg))
        }
        if (loading) {
            // The loading block gets a fixed 200dp height on top of the shared width limit.
            IxnetraLoadingState("Cargando reportes…", contentWidth.height(200.dp), true)
            Spacer(Modifier.height(spacing.lg))
        }

        SectionHeader("RESUMEN DE VENTAS", contentWidth)
        Spacer(Modifier.height(spacing.sm))
        KpiSection(summary, showMore, { showMore = !showMore }, contentWidth)
        Spacer(Modifier.height(spacing.xl))

        SectionHeader("VENTAS EN EL TIEMPO", contentWidth)
        Spacer(Modifier.height(spacing.sm))
        // Each period becomes one bar labeled by periodLabel, else period, else an empty string,
        // with its height taken from grossSales or 0.0 when that is missing.
        BarChart(byPeriod.map {
            Bar(it.periodLabel ?: it.period ?: "", (it.grossSales.asDouble() ?: 0.0))
        }, contentWidth)
        Spacer(Modifier.height(spacing.xl))

        SectionHeader("MÉTODOS DE PAGO", contentWidth)
        Spacer(Modifier.height(spacing.sm))
        PaymentMethodsSection(byPayment, contentWidth)
        Spacer(Modifier.height(spacing.xl))

        SectionHeader("TOP PRODUCTOS", contentWidth)
        Spacer(Modifier.height(spacing.sm))
        // Top items are capped at ten rows here, while categories are shown in full.
        RankedSection(topItems.take(10), showCategory = true, modifier = contentWidth)
        Spacer(Modifier.height(spacing.xl))

        SectionHeader("POR CATEGORÍA", contentWidth)
        Spacer(Modifier.height(spacing.sm))
        RankedSection(categories, showCategory = false, modifier = contentWidth)
        Spacer(Modifier.height(spacing.xxl))
    }
}

/**
 * Section titles share one style and take the shared width modifier so they line up with their
 * content.
 */
@Composable
private fun SectionHeader(title: String, modifier: Modifier = Modifier) {
    Text(title, style = MaterialTheme.typography.labelLarge,
        color = MaterialTheme.colorScheme.onSurfaceVariant, fontWeight = FontWeight.Bold,
        modifier = modifier)
}

/**
 * Shows a single error message on the error container colors, clipped to the theme's large corner
 * radius.
 */
@Composable
private fun ErrorBanner(message: String, modifier: Modifier = Modifier) {
    val spacing = IxnetraTheme.spacing
    Row(
        modifier
            .clip(RoundedCornerShape(IxnetraTheme.cornerRadius.lg))
            .background(MaterialTheme.colorScheme.errorContainer)
            .padding(horizontal = spacing.lg, vertical = spacing.md),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(message, style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onErrorContainer)
    }
}

/* ---------- Period pill selector (wrapping row) ---------- */

@Composable
private fun PeriodSelector(
    period: ReportPeriod,
    advanced: Boolean,
    requiredTier: String,
    onSelect: (ReportPeriod) -> Unit,
    modifier: Modifier = Modifier,
) {
    // FlowRow wraps the pills onto new lines when the width runs out, with the same spacing
    // between pills and between lines.
    val spacing = IxnetraTheme.spacing
    FlowRow(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(spacing.sm),
        verticalArrangement = Arrangement.spacedBy(spacing.sm),
    ) {
        // One pill is built per enum entry, in declaration order, so adding a ReportPeriod value
        // also needs a matching branch in periodLabel.
        for (p in ReportPeriod.entries) {
            // A pill is locked only when isHistorical reports the period as historical and the
            // plan is not advanced; other pills stay selectable on every plan.
            val locked = isHistorical(p) && !advanced
            PeriodPill(periodLabel(p), selected = period == p, locked = locked, tier = requiredTier) { onSelect(p) }
        }
    }
}

/**
 * Exhaustive when over ReportPeriod: a new entry without a label here stops compilation.
 */
private fun periodLabel(p: ReportPeriod) = when (p) {
    ReportPeriod.HOY -> "Hoy"
    ReportPeriod.SEMANA -> "Semana"
    ReportPeriod.MES -> "Mes"
    ReportPeriod.TRES_MESES -> "3 meses"
    ReportPeriod.ANIO -> "Año"
    ReportPeriod.PERSONALIZADO -> "Personalizado"
}

@Composable
private fun PeriodPill(label: String, selected: Boolean, locked: Boolean, tier: String, onClick: () -> Unit) {
    val spacing = IxnetraTheme.spacing
    // RoundedCornerShape(50) means 50 percent corners, which gives a full pill; the clip uses the
    // same shape so the click ripple stays inside it.
    val shape = RoundedCornerShape(50)
    Surface(
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .clickable(enabled = !locked, onClick = onClick),
        shape = shape,
        color = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surface,
    ) {
        // The order of checks matters: a selected pill keeps onPrimary even if it is also locked.
        val fg = when {
            selected -> MaterialTheme.colorScheme.onPrimary
            locked -> MaterialTheme.colorScheme.onSurfaceVariant
            else -> MaterialTheme.colorScheme.onSurface
        }
        Row(
            modifier = Modifier.padding(horizontal = spacing.lg, vertical = spacing.sm),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(spacing.xxs),
        ) {
            // Locked pills get a 12dp lock icon before the label and the tier badge after it, all
            // in the same foreground color.
            if (locked) Icon(Icons.Filled.Lock, contentDescription = null,
                tint = fg, modifier = Modifier.size(12.dp))
            Text(label, style = MaterialTheme.typography.labelLarge,
                color = fg, fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal)
            if (locked) TierBadge(tier)
        }
    }
}

/**
 * Two equal-width text fields for the custom range; a null value shows as an empty field.
 */
@Composable
private fun CustomRangeFields(
    start: String?,
    end: String?,
    onStartChange: (String) -> Unit,
    onEndChange: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val spacing = IxnetraTheme.spacing
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(spacing.sm),
        verticalAlignment = Alignment.Top,
    ) {
        // Each keystroke goes straight to customStart, which is an effect key, so every edit
        // cancels the running fetch and starts a new one.
        IxnetraPillTextField(
            value = start ?: "",
            onValueChange = onStartChange,
            placeholder = "Desde YYYY-MM-DD",
            modifier = Modifier.weight(1f),
        )
        IxnetraPillTextField(
            value = end ?: "",
            onValueChange = onEndChange,
            placeholder = "Hasta YYYY-MM-DD",
            modifier = Modifier.weight(1f),
        )
    }
}

/* ---------- KPI grid + Ver más toggle ---------- */

@Composable
private fun KpiSection(
    summary: SalesSummary?,
    showMore: Boolean,
    onToggleShowMore: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val spacing = IxnetraTheme.spacing
    // With no summary the transaction count falls back to 0, which also selects the dash for the
    // average ticket.
    val txn = summary?.transactionCount ?: 0
    // The average is net sales divided by transactions, e.g. 1500.0 over 12 gives money(125.0); a
    // zero count shows "—" instead of dividing by zero.
    val avgTicket = if (txn > 0) {
        money((summary?.netSales.asDouble() ?: 0.0) / txn)
    } else "—"
    Column(modifier = modifier) {
        // Row 1 (primary emphasis on Ventas netas)
        KpiRow(
            listOf(
                "Ventas brutas" to summary?.grossSales.asMoney(),
                "Ventas netas" to summary?.netSales.asMoney(),
                "Venta promedio" to avgTicket,
            ),
            emphasisIndex = 1,
        )
        Spacer(Modifier.height(spacing.md))
        // Row 2
        val discounts = summary?.discounts.asDouble() ?: 0.0
        // Positive discounts get a leading minus, e.g. 50.0 shows as "-" plus money(50.0); zero or
        // negative values go through money unchanged.
        KpiRow(
            listOf(
                "Devoluciones" to summary?.refunds.asMoney(),
                "Descuentos" to if (discounts > 0) "-${money(discounts)}" else money(discounts),
                "Transacciones" to txn.toString(),
            ),
        )
        Spacer(Modifier.height(spacing.sm))
        // The link text flips with showMore, and the click calls back into ReportsView, which owns
        // the flag.
        Text(text = if (showMore) "Ver menos" else "Ver más",
            style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier
                .clickable(onClick = onToggleShowMore)
                .padding(vertical = spacing.xs),
        )
        // The two extra rows are composed only while showMore is true; they use the same summary
        // and need no refetch.
        if (showMore) {
            Spacer(Modifier.height(spacing.sm))
            KpiRow(
                listOf(
                    "Propinas" to summary?.tips.asMoney(),
                    "Impuestos" to summary?.taxes.asMoney(),
                    "Com. plataforma" to summary?.platformFee.asMoney(),
                ),
            )
            Spacer(Modifier.height(spacing.md))
            KpiRow(
                listOf(
                    "Com. personal" to summary?.staffCommission.asMoney(),
                    "Total recibido" to summary?.totalReceived.asMoney(),
                    "Ganancia neta" to summary?.netProfit.asMoney(),
                ),
            )
        }
    }
}

/** Equal-height row of metric cards. */
@Composable
private fun KpiRow(
    items: List<Pair<String, String>>,
    emphasisIndex: Int? = null,
    modifier: Modifier = Modifier,
) {
    // IntrinsicSize.Max sets the row height to its tallest card, and fillMaxHeight on each card
    // then makes all cards that tall, so wrapped labels do not leave cards uneven.
    Row(
        modifier = modifier.fillMaxWidth().height(IntrinsicSize.Max),
        horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.md),
        verticalAlignment = Alignment.Top,
    ) {
        // Each card gets weight(1f) for equal widths; with emphasisIndex null no index matches, so
        // no card is emphasized.
        items.forEachIndexed { i, (label, value) ->
            MetricCard(label, value, Modifier.weight(1f).fillMaxHeight(), emphasis = i == emphasisIndex)
        }
    }
}

/* ---------- Payment method breakdown (labeled bars) ---------- */

@Composable
private fun PaymentMethodsSection(items: List<SalesPaymentMethodBreakdown>, modifier: Modifier = Modifier) {
    // An empty list shows "Sin datos" and returns early, so no empty Column is laid out.
    if (items.isEmpty()) {
        EmptySectionText(modifier); return
    }
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.md),
    ) {
        for (pm in items) {
            BreakdownRow(
                label = paymentMethodLabel(pm.method),
                value = pm.amount.asMoney(),
                fraction = ((pm.percentage ?: 0.0).toFloat() / 100f),
            )
        }
    }
}

/**
 * Matching is on the uppercased code, so "cash" and "CASH" both map to "Efectivo"; an unknown code
 * such as "voucher" becomes "Voucher" by lowercasing it and capitalizing the first letter.
 */
internal fun paymentMethodLabel(method: String?): String = when (method?.uppercase()) {
    "CASH" -> "Efectivo"
    "CREDIT_CARD" -> "Tarjeta crédito"
    "DEBIT_CARD" -> "Tarjeta débito"
    "DIGITAL_WALLET" -> "Billetera digital"
    "BANK_TRANSFER" -> "Transferencia"
    "CRYPTOCURRENCY" -> "Cripto"
    "OTHER" -> "Otro"
    // The null branch catches a null method before else, so method is non-null when the else
    // branch runs.
    null -> "—"
    else -> method!!.lowercase().replaceFirstChar { it.uppercase() }
}

/* ---------- Ranked lists (top items / categories) ---------- */

@Composable
private fun RankedSection(items: List<TopItem>, showCategory: Boolean, modifier: Modifier = Modifier) {
    // Ranks are shown from 1 in list order, so the order the server sends decides the ranking.
    if (items.isEmpty()) {
        EmptySectionText(modifier); return
    }
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm),
    ) {
        // Top items show their category as a subtitle while category rows do not; a missing name
        // shows "—", and the value line joins units and gross sales.
        items.forEachIndexed { index, item ->
            RankedRow(
                rank = index + 1,
                name = item.name ?: "—",
                subtitle = if (showCategory) item.category else null,
                value = "${formatUnits(item.quantity)} uds · ${item.grossSales.asMoney()}",
            )
        }
    }
}

@Composable
private fun EmptySectionText(modifier: Modifier = Modifier) {
    Text("Sin datos", style = MaterialTheme.typography.bodyMedium,
        color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = modifier)
}

/** Quantity rounded to one decimal; the decimal is dropped when it is zero. */
private fun formatUnits(quantity: Double?): String {
    // Rounding is done on tenths, e.g. 2.46 gives 24.6, rounded to 25, so whole 2 and frac 5 give
    // "2.5"; 3.0 gives 30 and frac 0, so "3". kotlin.math.round sends ties to even, so 0.25 gives
    // 2.5, rounded to 2, and shows "0.2".
    val tenths = kotlin.math.round((quantity ?: 0.0) * 10).toLong()
    val whole = tenths / 10
    val frac = kotlin.math.abs(tenths % 10)
    // Integer division drops the minus when the whole part is 0, e.g. -0.4 gives -4 tenths, whole
    // 0, frac 4, so the sign is added back for "-0.4"; for -1.5 the whole part -1 already carries
    // it.
    val sign = if (tenths < 0 && whole == 0L) "-" else ""
    return if (frac == 0L) whole.toString() else "$sign$whole.$frac"
}
