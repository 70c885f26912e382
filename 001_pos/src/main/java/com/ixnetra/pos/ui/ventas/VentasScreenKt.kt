package com.ixnetra.pos.ui.ventas

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixnetra.pos.core.model.OrderSummary
import com.ixnetra.pos.core.model.getTotalPesos
import com.ixnetra.pos.core.model.money
import com.ixnetra.pos.designsystem.components.SearchPillField
import com.ixnetra.pos.designsystem.theme.IxnetraTheme
import com.ixnetra.pos.designsystem.theme.nitidoElevated

/**
 * A null list with no error means loading. An empty list is the empty-day state. Otherwise the
 * list is filtered by the query.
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
            // Above 640dp the KPI cards share one row with equal weight. At 640dp or less they
            // stack at full width.
            val twoKpis = maxWidth > 640.dp
            val numberStyle = IxnetraTheme.numericStyles.numberXl.copy(fontSize = 32.sp)
            // The third field is an optional caption line. Both entries pass an empty string, so
            // no caption is drawn.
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
            // The search bar appears only when orders have loaded and there is at least one.
            SearchPillField(
                query = query,
                onQueryChange = onQueryChange,
                placeholder = "Buscar por # de orden o total",
                modifier = Modifier.widthIn(max = 480.dp).fillMaxWidth(),
                48.dp,
            )
            Spacer(Modifier.height(IxnetraTheme.spacing.lg))
        }

        // The reprint status shows whenever it is non-null, regardless of the loading, error or
        // list state.
        reprintStatus?.let {
            Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.primary)
            Spacer(Modifier.height(IxnetraTheme.spacing.sm))
        }

        when {
            list == null && error == null -> Row(verticalAlignment = Alignment.CenterVertically) {
                CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
                Spacer(Modifier.width(IxnetraTheme.spacing.md))
                Text("Cargando ventas…", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            // The error is checked before the list, so an error replaces the table even when an
            // earlier list is still present.
            error != null -> Text(error, color = MaterialTheme.colorScheme.error)
            // A null list here is always paired with an error, which is handled in the branch
            // above, so the list is non-null by this point.
            list!!.isEmpty() -> Text("Aún no hay ventas. La primera del día aparecerá aquí.", color = MaterialTheme.colorScheme.onSurfaceVariant)
            else -> {
                // Filtrado cliente-side sobre la lista cargada: por número de
                // orden (sin distinguir mayúsculas) o por el total formateado.
                val q = query.trim()
                // A blank query keeps the whole list. The order number match ignores case, but the
                // total matches only against the money() text, so the query must use that format's
                // separators.
                val filtered = if (q.isBlank()) list else list.filter { order ->
                    order.orderNumber.contains(q, ignoreCase = true) ||
                        money(order.getTotalPesos()).contains(q)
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
                    // The "no results" message sits above an empty LazyColumn inside the same
                    // bordered box.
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
                                // The divider belongs to the item and uses its index in the
                                // filtered list, so no divider appears above the first visible
                                // row.
                                if (i > 0) HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                                DesktopOrdersTransactionRow(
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
