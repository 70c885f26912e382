/*
 * Runs a kitchen order queue screen for one venue: it fetches the open orders, shows them as cards
 * in a grid, and lets the cook move each order to its next status. Three looping effects share the
 * screen's state: an initial load, a reload every eight seconds, and a one-second clock that keeps
 * each card's elapsed timer moving. Every fetch goes through loadKdsOrders, which writes into the
 * same orders and error holders that the grid reads from. Tapping a card's button calls advance,
 * which changes the local list at once and then sends the new status to the server. If that call
 * fails, advance reloads the queue from the server.
 */
package com.ixnetra.pos.ui.cocina

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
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
import com.ixnetra.pos.designsystem.theme.success
import com.ixnetra.pos.designsystem.theme.warning
import com.ixnetra.pos.ui.checkout.PaymentSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Pantalla **Cocina** — KDS: consulta las comandas abiertas y permite
 * avanzar cada una.
 *
 * Las comandas se muestran como **tarjetas** en una grilla adaptativa. El
 * estado de la orden define el color de acento y el operador avanza la orden
 * con el **botón principal**. Refresca solo cada 8 s y filtra por estado.
 */
@Composable
fun CocinaScreen(session: PaymentSession) {
    // A null value means no successful load has happened yet. The loading spinner depends on this,
    // so an empty list must never be used to stand for "not loaded".
    val orders = remember { mutableStateOf<List<KdsOrderDto>?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val filter = remember { mutableStateOf(KdsFilter.ALL) }
    // Every card reads this value, so each one-second tick recomposes the visible cards and moves
    // their timers forward.
    val nowMs = remember { mutableStateOf(nowEpochMillis()) }
    // Only one order id is held here at a time. If a second order is advanced while the first is
    // still in flight, the first card loses its loading state early, although its request is still
    // running.
    val updatingOrderId = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // Carga inicial.
    LaunchedEffect(session.venue.id) {
        // Keyed on the venue id, so a venue change cancels this load and starts a new one; leaving
        // the screen cancels it too.
        loadKdsOrders(session, orders, error)
    }
    // Autorefresh cada 8 s.
    LaunchedEffect(session.venue.id) {
        while (true) {
            // The delay comes before the load, so the first refresh waits eight seconds. Each
            // later refresh starts eight seconds after the previous load finished, not on a fixed
            // clock.
            delay(8000)
            // A refresh that finishes while an advance is still in flight replaces the optimistic
            // list with whatever the server returned.
            loadKdsOrders(session, orders, error)
        }
    }
    // Tic de 1 s para los temporizadores transcurridos.
    LaunchedEffect(Unit) {
        while (true) {
            delay(1000)
            nowMs.value = nowEpochMillis()
        }
    }

    val list = orders.value
    val err = error.value
    // This is recomputed only when the list reference or the filter changes. That works because
    // every load and every optimistic update assigns a new list, never an edited one.
    val visible = remember(list, filter.value) {
        visibleKdsOrders(list.orEmpty(), filter.value)
    }

    Column(
        Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surfaceContainer)
            .padding(IxnetraTheme.spacing.xxl),
    ) {
        // Toolbar: título + contador + filtros.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                "Cocina",
                style = MaterialTheme.typography.headlineMedium,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.width(IxnetraTheme.spacing.md))
            Text(
                "${list?.count { it.status != "COMPLETED" } ?: 0} activas",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Spacer(Modifier.weight(1f))
            KdsFilter.entries.forEach { f ->
                FilterPill(f.label, filter.value == f) { filter.value = f }
                Spacer(Modifier.width(IxnetraTheme.spacing.sm))
            }
        }

        Spacer(Modifier.height(IxnetraTheme.spacing.lg))

        // Branch order matters here. Once any list has loaded, later load errors never reach the
        // error branch, so stale cards stay on screen instead of an error message.
        when {
            list == null && err == null -> Row(verticalAlignment = Alignment.CenterVertically) {
                CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
                Spacer(Modifier.width(IxnetraTheme.spacing.md))
                Text(
                    "Cargando comandas…",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }

            err != null && list == null -> Text(
                err,
                color = MaterialTheme.colorScheme.error,
            )

            // This branch also covers a list that did load but that the current filter empties.
            visible.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(
                    "Sin comandas. Las rondas de mesa y las ventas de mostrador aparecen aquí.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }

            else -> LazyVerticalGrid(
                columns = GridCells.Adaptive(300.dp),
                contentPadding = PaddingValues(bottom = IxnetraTheme.spacing.xxl),
                verticalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.lg),
                horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.lg),
            ) {
                // Keying by order id keeps each card's identity through refreshes and reordering,
                // so a card does not rebind to a different order.
                items(visible, key = { it.id }) { o ->
                    KdsCard(
                        order = o,
                        nowMs = nowMs.value,
                        isAdvancing = updatingOrderId.value == o.id,
                        onAdvance = { advance(scope, updatingOrderId, orders, session, error, o) },
                    )
                }
            }
        }
    }
}

/**
 * Tarjeta de una comanda KDS: barra de acento (color por estado), número de
 * orden, temporizador transcurrido (mono), tipo de orden, ítems con
 * modificadores y notas, y el **botón principal** que avanza la orden al
 * siguiente estado.
 *
 * Se marca en error (borde rojo) si la orden va retrasada. El tipo de la orden
 * es una etiqueta tenue bajo el número.
 */
@Composable
internal fun KdsCard(
    order: KdsOrderDto,
    nowMs: Long,
    isAdvancing: Boolean = false,
    onAdvance: () -> Unit,
) {
    // The start time is startedAt when present, otherwise createdAt. If parsing gives null,
    // elapsed is 0. Example: a start 185000 ms before nowMs gives elapsed 185000.
    val start = parseIsoMillis(order.startedAt ?: order.createdAt)
    val elapsed = if (start != null) nowMs - start else 0L
    val late = isLate(elapsed, order.status)
    // Any status other than PREPARING or READY, including unknown values from the server, falls
    // into the grey case.
    val accent = when (order.status) {
        "PREPARING" -> warning       // ámbar — en preparación
        "READY" -> success        // verde — listo
        else -> Color(0xFF8E8E93) // gris — pendiente / desconocido
    }
    val radius = RoundedCornerShape(14.dp)

    Surface(
        shape = radius,
        color = MaterialTheme.colorScheme.surface,
        shadowElevation = 2.dp,
        border = if (late) BorderStroke(2.dp, MaterialTheme.colorScheme.error) else null,
    ) {
        Column(Modifier.fillMaxWidth()) {
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(5.dp)
                    .background(accent),
            )
            Column(Modifier.padding(IxnetraTheme.spacing.lg)) {
                // Encabezado: número de orden + temporizador transcurrido (mono).
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        order.orderNumber,
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold,
                    )
                    Spacer(Modifier.weight(1f))
                    Text(
                        elapsedLabel(elapsed),
                        style = MaterialTheme.typography.titleMedium,
                        color = if (late) MaterialTheme.colorScheme.error
                        else MaterialTheme.colorScheme.onSurfaceVariant,
                        fontFamily = FontFamily.Monospace,
                        fontWeight = FontWeight.Bold,
                    )
                }
                Text(
                    orderTypeLabel(order.orderType),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )

                Spacer(Modifier.height(IxnetraTheme.spacing.md))

                // Ítems: "N× nombre", modificadores, nota.
                order.items.forEach { item ->
                    Text(
                        "${item.quantity}× ${item.productName}",
                        style = MaterialTheme.typography.bodyMedium,
                        fontWeight = FontWeight.SemiBold,
                    )
                    // Each modifier is printed on its own indented line under the item.
                    item.modifiers.forEach { m ->
                        Text(
                            "   + $m",
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                    // Null, empty and whitespace-only notes are all skipped, so no empty note line
                    // is drawn.
                    item.notes?.takeIf { it.isNotBlank() }?.let {
                        Text(
                            "   ✱ $it",
                            style = MaterialTheme.typography.labelSmall,
                            color = warning,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                }

                Spacer(Modifier.height(IxnetraTheme.spacing.md))
                // The button's loading state comes from the screen's single updatingOrderId,
                // matched by id, so only the order being sent shows as loading.
                PrimaryButton(
                    text = advanceLabel(order.status),
                    onClick = onAdvance,
                    isLoading = isAdvancing,
                    fullWidth = true,
                )
            }
        }
    }
}

/** Pastilla de filtro (selected = relleno, otherwise borde tenue). */
@Composable
private fun FilterPill(label: String, active: Boolean, onClick: () -> Unit) {
    // RoundedCornerShape(50) means 50 percent corners, which gives round pill ends at any width.
    // The clip and the border use the same shape so that they line up.
    Box(
        Modifier
            .clip(RoundedCornerShape(50))
            .background(if (active) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surface)
            .border(
                1.dp,
                if (active) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outlineVariant,
                RoundedCornerShape(50),
            )
            .clickable(onClick = onClick)
            .padding(
                horizontal = IxnetraTheme.spacing.md,
                vertical = IxnetraTheme.spacing.xs,
            ),
    ) {
        Text(
            label,
            style = MaterialTheme.typography.labelMedium,
            color = if (active) MaterialTheme.colorScheme.onPrimary
            else MaterialTheme.colorScheme.onSurface,
            fontWeight = if (active) FontWeight.SemiBold else FontWeight.Normal,
        )
    }
}

/** (Re)carga la cola de comandas; conserva los datos actuales si falla. */
private suspend fun loadKdsOrders(
    session: PaymentSession,
    orders: androidx.compose.runtime.MutableState<List<KdsOrderDto>?>,
    error: androidx.compose.runtime.MutableState<String?>,
) {
    // The network call runs on the IO dispatcher, and the state writes happen back in the caller's
    // context. On Ok, the list is replaced and the error is cleared. Both failure cases change
    // only the error, so the last good list stays on screen.
    when (val r = withContext(Dispatchers.IO) { session.api.listKdsOrders(session.venue.id, session.token) }) {
        is ApiResult.Ok -> {
            orders.value = r.value
            error.value = null
        }

        is ApiResult.HttpError -> error.value = "No se pudo cargar la cocina (${r.code})"

        is ApiResult.NetworkError -> error.value = "Sin conexión"
    }
}

/**
 * Avanza [order] al siguiente estado: actualización optimista local (si se
 * completa, sale de la cola) y llamada al backend; al fallar recarga la cola
 * para resincronizar.
 */
private fun advance(
    scope: CoroutineScope,
    updatingOrderId: androidx.compose.runtime.MutableState<String?>,
    orders: androidx.compose.runtime.MutableState<List<KdsOrderDto>?>,
    session: PaymentSession,
    error: androidx.compose.runtime.MutableState<String?>,
    order: KdsOrderDto,
) {
    // If nextKdsStatus gives null for this status, the tap does nothing: no state changes and no
    // request is sent.
    val next = nextKdsStatus(order.status) ?: return
    // Guarda anti-doble-tap: no se permiten dos avances simultáneos de la misma orden.
    if (updatingOrderId.value == order.id) return
    updatingOrderId.value = order.id
    // Optimista: completar = la orden sale de la cola activa.
    orders.value = orders.value?.mapNotNull {
        when {
            it.id != order.id -> it
            next == "COMPLETED" -> null
            else -> it.copy(status = next)
        }
    }
    // The coroutine uses the screen's scope, so it is cancelled if the screen leaves composition
    // before the response arrives.
    scope.launch {
        val r = withContext(Dispatchers.IO) {
            session.api.updateKdsOrderStatus(session.venue.id, order.id, next, session.token)
        }
        // Any result other than Ok counts as a failure. The reload that follows replaces the
        // optimistic list with the server's queue if it succeeds, and keeps the optimistic list if
        // it fails too.
        if (r !is ApiResult.Ok) {
            error.value = "No se pudo actualizar"
            loadKdsOrders(session, orders, error) // resincroniza
        }
        // This is cleared only after any resync, so a second tap on the same card stays blocked
        // for the whole round trip. It is cleared only if no other order has taken the slot since.
        if (updatingOrderId.value == order.id) updatingOrderId.value = null
    }
}
