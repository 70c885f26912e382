package com.ixnetra.pos.ui.ventas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixnetra.pos.core.model.OrderSummary
import com.ixnetra.pos.designsystem.theme.IxnetraTheme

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
            paidCountCard(paidCount, Modifier.fillMaxWidth())
            totalHoyCard(totalHoy, Modifier.fillMaxWidth())
            listCard(list, Modifier.fillMaxWidth())
        }
    } else {
        // IntrinsicSize.Max sizes the row to its tallest card, so all three cards share one height
        // bound.
        Row(
            modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Max),
            horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.md),
            verticalAlignment = Alignment.Top,
        ) {
            // With equal weights, each card gets a third of the width left after the two spacing
            // gaps.
            paidCountCard(paidCount, Modifier.weight(1f))
            totalHoyCard(totalHoy, Modifier.weight(1f))
            listCard(list, Modifier.weight(1f))
        }
    }
}

// ──────────────────────────────────────────────────────────────

private fun LazyListScope.transaccionesOrderItems(
    filtered: List<OrderSummary>,
    onSelect: (OrderSummary) -> Unit,
    onReprint: (OrderSummary) -> Unit,
) {
    // Keys must be unique across the list, because Compose throws on a duplicate key. Keying by id
    // keeps each row's state with its order when filtering removes or reorders entries.
    items(
        filtered,
        key = { it.id },
    ) { o ->
        OrderRow(o, onClick = { onSelect(o) }, onReprint = { onReprint(o) })
    }
}
