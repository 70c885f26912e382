/*
 * Shows a kitchen order board for the session's venue and lets staff move each order to its next
 * status. The orders list is loaded once, then re-fetched every 8 seconds by loadKdsOrders. A
 * one-second tick feeds the current time to every card so elapsed timers keep counting. Tapping a
 * card's button updates the list locally first, then sends the change to the server. A failed
 * update sets an error message and reloads the board, which replaces the local change with the
 * server's state.
 */
package com.ixnetra.pos.ui.cocina

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.KdsOrderDto
import com.ixnetra.pos.core.util.nowEpochMillis
import com.ixnetra.pos.core.util.parseIsoMillis
import com.ixnetra.pos.designsystem.components.PrimaryButton
import com.ixnetra.pos.designsystem.theme.IxnetraTheme
import com.ixnetra.pos.designsystem.theme.nitidoCanvas
import com.ixnetra.pos.designsystem.theme.nitidoElevated
import com.ixnetra.pos.ui.checkout.PaymentSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Maximum width of the board content. */
private val ContentMaxWidth = 1600.dp

@Composable
fun CocinaScreen(session: PaymentSession) {
    // Null means no successful load yet, which is the only time the loading or full-screen error
    // view can appear.
    var orders by remember { mutableStateOf<List<KdsOrderDto>?>(null) }
    // Set by failed loads and failed updates; a later successful load clears it again through
    // loadKdsOrders.
    var error by remember { mutableStateOf<String?>(null) }
    var filter by remember { mutableStateOf(KdsFilter.ALL) }
    // Replacing this every second recomposes the cards so each elapsed label and late flag is
    // recomputed without any network call.
    var nowMs by remember { mutableStateOf(nowEpochMillis()) }
    // Holds only one order id at a time, so only that card shows its button as loading, and a
    // second tap on it is ignored while the request runs.
    var updatingOrderId by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // Initial load, then poll every 8s.
    LaunchedEffect(session.venue.id) { loadKdsOrders(session, { orders = it }, { error = it }) }
    // Waits before each fetch, so it does not overlap the immediate load above. Keying both
    // effects on the venue id restarts them when the venue changes. A poll can overwrite an
    // optimistic move made moments earlier.
    LaunchedEffect(session.venue.id) {
        while (true) {
            delay(8000)
            loadKdsOrders(session, { orders = it }, { error = it })
        }
    }
    // Elapsed-clock tick (1s).
    LaunchedEffect(Unit) {
        while (true) {
            delay(1000)
            nowMs = nowEpochMillis()
        }
    }

    // The outer column fills the screen with the canvas color and centres the inner column, which
    // is capped at ContentMaxWidth on wide displays.
    Column(
        modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.nitidoCanvas()),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Column(
            modifier =
                Modifier
                    .widthIn(max = ContentMaxWidth)
                    .fillMaxSize()
                    .padding(IxnetraTheme.spacing.xxxl),
        ) {
            val list = orders
            // Recomputed only when the list or filter changes, not on every one-second tick; a
            // null list counts as empty.
            val visible = remember(list, filter) { visibleKdsOrders(list.orEmpty(), filter) }
            // Counts from the full list, not the filtered one. For example, 3 orders with one
            // COMPLETED reads "2 activas"; before the first load it reads 0.
            val active = list?.count { it.status != "COMPLETED" } ?: 0

            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "Cocina",
                    style = MaterialTheme.typography.headlineMedium,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.onSurface,
                )
                Spacer(Modifier.width(IxnetraTheme.spacing.md))
                Text(
                    "$active activas",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            Spacer(Modifier.height(IxnetraTheme.spacing.lg))

            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm),
                verticalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm),
                modifier = Modifier.fillMaxWidth(),
            ) {
                // One pill per filter entry; tapping a pill only changes local state, and the
                // remember above then recomputes the visible list.
                KdsFilter.entries.forEach { f ->
                    FilterPill(f.label, selected = filter == f) { filter = f }
                }
            }
            Spacer(Modifier.height(IxnetraTheme.spacing.lg))

            // The order of branches matters. Once any list has loaded, later errors no longer
            // replace the board, so stale orders stay visible instead of an error.
            when {
                list == null && error == null -> {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
                        Spacer(Modifier.width(IxnetraTheme.spacing.md))
                        Text("Cargando comandas…", color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
                error != null && list == null ->
                    Text(error!!, color = MaterialTheme.colorScheme.error)
                // Also reached when orders exist but the selected filter hides all of them.
                visible.isEmpty() ->
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text(
                            "Sin comandas. Las rondas de mesa y las ventas de mostrador aparecen aquí.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                else ->
                    LazyVerticalGrid(
                        columns = GridCells.Adaptive(minSize = 300.dp),
                        contentPadding = PaddingValues(bottom = IxnetraTheme.spacing.xxl),
                        verticalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.lg),
                        horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.lg),
                    ) {
                        // Keying by id keeps each card's identity stable when polling reorders or
                        // replaces the list.
                        items(visible, key = { it.id }) { order ->
                            KdsCard(
                                order = order,
                                nowMs = nowMs,
                                isAdvancing = updatingOrderId == order.id,
                                onAdvance = {
                                    val next = nextKdsStatus(order.status) ?: return@KdsCard
                                    if (updatingOrderId == order.id) return@KdsCard
                                    updatingOrderId = order.id
                                    // Optimistic move; completed orders drop off the board.
                                    orders = orders?.mapNotNull {
                                        // Only the tapped order changes. For example, if next is
                                        // "COMPLETED", that order is removed and all others stay
                                        // as they were; otherwise only its status is replaced.
                                        if (it.id != order.id) it
                                        else if (next == "COMPLETED") null
                                        else it.copy(status = next)
                                    }
                                    scope.launch {
                                        // The request runs on the IO dispatcher, and the code
                                        // after it resumes in the composition's scope, where it is
                                        // allowed to write state.
                                        val r = withContext(Dispatchers.IO) {
                                            session.api.updateKdsStatus(session.venue.id, order.id, session.token, next)
                                        }
                                        // On failure, a fresh load restores the server's view of
                                        // the order. If that load succeeds, it also clears the
                                        // message set just above.
                                        if (r !is ApiResult.Ok) {
                                            error = "No se pudo actualizar"
                                            loadKdsOrders(session, { orders = it }, { error = it })
                                        }
                                        // This is cleared after both success and failure, so the
                                        // button always leaves its loading state once the request
                                        // ends, unless another order has taken the slot since.
                                        if (updatingOrderId == order.id) updatingOrderId = null
                                    }
                                },
                            )
                        }
                    }
            }
        }
    }
}

@Composable
private fun KdsCard(
    order: KdsOrderDto,
    nowMs: Long,
    modifier: Modifier = Modifier,
    isAdvancing: Boolean = false,
    onAdvance: () -> Unit,
) {
    // The timer counts from when preparation started, or from creation if startedAt is null.
    val clockStart = order.startedAt ?: order.createdAt
    // An unparseable timestamp gives 0 instead of failing. For example, a start 125000 ms before
    // nowMs gives elapsed = 125000.
    val elapsed = parseIsoMillis(clockStart)?.let { nowMs - it } ?: 0L
    // Late cards get a thicker border in the error color and a timer in the error color.
    val late = isLate(elapsed, order.status)
    val status = kdsStatusStyle(order.status)
    Column(
        modifier =
            modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(IxnetraTheme.cornerRadius.xl))
                .background(MaterialTheme.colorScheme.nitidoElevated())
                .border(
                    if (late) 2.dp else 1.dp,
                    if (late) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.outlineVariant,
                    RoundedCornerShape(IxnetraTheme.cornerRadius.xl),
                ),
    ) {
        // A thin strip at the top of the card in the status's bar color, above the padded content.
        Box(Modifier.fillMaxWidth().height(4.dp).background(status.bar))
        Column(Modifier.padding(IxnetraTheme.spacing.lg)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    order.orderNumber,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.onSurface,
                )
                Spacer(Modifier.weight(1f))
                // Tabular, monospaced digits keep the label's width steady as it changes every
                // second.
                Text(
                    elapsedLabel(elapsed),
                    style = MaterialTheme.typography.titleMedium.copy(fontFeatureSettings = "tnum"),
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Monospace,
                    color = if (late) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            Spacer(Modifier.height(IxnetraTheme.spacing.sm))
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm)) {
                KdsStatusChip(status.tint, status.onTint, status.label)
                Text(
                    orderTypeLabel(order.orderType),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            Spacer(Modifier.height(IxnetraTheme.spacing.md))
            // Each line item shows quantity and name, then one indented line per modifier, then
            // its notes only when they are not blank.
            order.items.forEach { item ->
                Text(
                    "${item.quantity}× ${item.productName}",
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.SemiBold,
                    color = MaterialTheme.colorScheme.onSurface,
                )
                item.modifiers.forEach { m ->
                    Text(
                        "   + $m",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                if (!item.notes.isNullOrBlank()) {
                    Text(
                        "   ✱ ${item.notes}",
                        style = MaterialTheme.typography.labelSmall,
                        fontWeight = FontWeight.SemiBold,
                        color = IxnetraTheme.colors.warning,
                    )
                }
            }
            Spacer(Modifier.height(IxnetraTheme.spacing.md))
            // The label comes from the current status. While isAdvancing is true, the button is
            // shown in its loading state.
            PrimaryButton(
                text = advanceLabel(order.status),
                onClick = onAdvance,
                loading = isAdvancing,
                fullWidth = true,
            )
        }
    }
}

/**
 * RoundedCornerShape(50) rounds the corners by 50 percent, so the chip is drawn as a pill whatever
 * its width.
 */
@Composable
private fun KdsStatusChip(tint: Color, onTint: Color, label: String) {
    Box(
        modifier =
            Modifier
                .clip(RoundedCornerShape(50))
                .background(tint)
                .padding(horizontal = IxnetraTheme.spacing.sm, vertical = IxnetraTheme.spacing.xxs),
    ) {
        Text(label, style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.SemiBold, color = onTint)
    }
}

@Composable
private fun kdsStatusStyle(status: String): KdsStatusStyle =
    when (status) {
        "NEW" -> KdsStatusStyle(IxnetraTheme.colors.info, IxnetraTheme.colors.infoTint, IxnetraTheme.colors.onInfoTint, "Nuevo")
        "PREPARING" -> KdsStatusStyle(IxnetraTheme.colors.warning, IxnetraTheme.colors.warningTint, IxnetraTheme.colors.onWarningTint, "En preparación")
        "READY" -> KdsStatusStyle(IxnetraTheme.colors.success, IxnetraTheme.colors.successTint, IxnetraTheme.colors.onSuccessTint, "Listo")
        else -> KdsStatusStyle(
            MaterialTheme.colorScheme.onSurfaceVariant,
            MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.15f),
            MaterialTheme.colorScheme.onSurfaceVariant,
            status,
        )
    }

/**
 * A selected pill is filled with the primary color; an unselected one uses the elevated surface
 * with an outline.
 */
@Composable
private fun FilterPill(label: String, selected: Boolean, onClick: () -> Unit) {
    val shape = RoundedCornerShape(50)
    Box(
        modifier =
            Modifier
                .clip(shape)
                .then(
                    if (selected) {
                        // Clipping before the background makes the fill follow the pill shape.
                        // Because clickable comes after clip, the touch ripple stays inside the
                        // shape. Because padding comes after clickable, the whole padded pill is
                        // the touch target.
                        Modifier.background(MaterialTheme.colorScheme.primary)
                    } else {
                        Modifier
                            .background(MaterialTheme.colorScheme.nitidoElevated())
                            .border(1.dp, MaterialTheme.colorScheme.outlineVariant, shape)
                    },
                ).clickable(onClick = onClick)
                .padding(horizontal = IxnetraTheme.spacing.lg, vertical = IxnetraTheme.spacing.sm),
    ) {
        Text(
            label,
            style = MaterialTheme.typography.labelMedium,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
            color = if (selected) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * Shared by the first load, the poll loop and the recovery after a failed update. Results are
 * reported through the two setters, so it never touches state directly.
 */
private suspend fun loadKdsOrders(
    session: PaymentSession,
    setOrders: (List<KdsOrderDto>?) -> Unit,
    setError: (String?) -> Unit,
) {
    // The API call runs on the IO dispatcher so the network wait does not block the caller's
    // thread.
    when (val r = withContext(Dispatchers.IO) { session.api.listKdsOrders(session.venue.id, session.token) }) {
        is ApiResult.Ok -> {
            // Only a successful response replaces the list and clears the error. HTTP and network
            // errors leave the previous list in place and set a message, with the status code
            // included for HTTP errors.
            setOrders(r.value)
            setError(null)
        }
        is ApiResult.HttpError -> setError("No se pudo cargar la cocina (${r.code})")
        is ApiResult.NetworkError -> setError("Sin conexión")
    }
}
