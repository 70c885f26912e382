/*
 * Renders the checkout cart. CartPanel reads the controller's state and lays out a header, the
 * lines, a total row and the charge button. CartItemRow draws one line and passes its − / + /
 * remove taps to the callbacks it is given. The list is filled through cartItems, which gets both
 * the items and the controller. Charging itself is left to onCharge.
 */
package com.ixnetra.pos.ui.checkout

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.ixnetra.pos.core.model.CartItem
import com.ixnetra.pos.core.model.formatWeightKg
import com.ixnetra.pos.core.model.moneyCents
import com.ixnetra.pos.designsystem.components.PrimaryButton
import com.ixnetra.pos.designsystem.theme.IxnetraTheme

/**
 * The cuenta: the venue name, the cart lines, the total and the charge button. [pendingCount]
 * cash sales still waiting for the network are shown under the title.
 */
@Composable
fun CartPanel(
    cart: CartController,
    venueName: String,
    pendingCount: Int,
    onCharge: () -> Unit,
) {
    // Read once per composition, so the header, list, total and button all show the same cart
    // state.
    val state = cart.state
    Column(Modifier.fillMaxSize()) {
        Column(Modifier.padding(horizontal = IxnetraTheme.spacing.xl, vertical = IxnetraTheme.spacing.md)) {
            Text("Cuenta · $venueName", style = Ty.subtitle)
            // The sync notice appears only while at least one sale is queued. Zero hides it.
            if (pendingCount > 0) {
                Text("$pendingCount venta(s) pendiente(s) de sincronizar", style = Ty.caption, color = IxnetraTheme.colors.warning)
            }
        }
        HorizontalDivider()
        // weight(1f) gives the list all height left over after the header and footer. The total
        // and charge button stay at the bottom however many lines there are.
        Box(Modifier.weight(1f)) {
            if (state.isEmpty) {
                Text(
                    "Agrega productos para empezar la cuenta.",
                    modifier = Modifier.align(Alignment.Center).padding(IxnetraTheme.spacing.xl),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            } else {
                LazyColumn(Modifier.fillMaxSize()) { cartItems(state.items, cart) }
            }
        }
        HorizontalDivider()
        Row(Modifier.fillMaxWidth().padding(horizontal = IxnetraTheme.spacing.xl, vertical = IxnetraTheme.spacing.md)) {
            Text("Total", style = Ty.subtitle, modifier = Modifier.weight(1f))
            Text(moneyCents(state.totalCents), style = Ty.total)
        }
        // The label repeats the total. The button is disabled on an empty cart, so onCharge never
        // fires with nothing to charge.
        PrimaryButton(
            text = "Cobrar ${moneyCents(state.totalCents)}",
            onClick = onCharge,
            enabled = !state.isEmpty,
            modifier = Modifier.padding(start = IxnetraTheme.spacing.xl, end = IxnetraTheme.spacing.xl, bottom = IxnetraTheme.spacing.xl),
            fullWidth = true,
        )
    }
}

/** One cart line: name, modifiers, note or weight, − / + and remove, and the line total. */
@Composable
fun CartItemRow(item: CartItem, onIncrement: () -> Unit, onDecrement: () -> Unit, onRemove: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().padding(start = IxnetraTheme.spacing.xl, end = IxnetraTheme.spacing.sm),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.xs),
    ) {
        Column(Modifier.weight(1f)) {
            Text(item.name, style = Ty.bodyStrong)
            // Builds the secondary line from up to three parts and drops the null ones: the
            // modifier names, the weight with its per-kg price, and the note. An empty modifier
            // list becomes null, so it adds no empty segment. For example, modifiers Sin cebolla
            // and Extra queso with note para llevar give "Sin cebolla, Extra queso · para llevar".
            val detail = listOfNotNull(
                item.selectedModifiers.takeIf { it.isNotEmpty() }?.joinToString(", ") { it.modifierName },
                item.weightKg?.let { "${formatWeightKg(it)} kg × ${moneyCents(item.unitPriceCents)}/kg" },
                item.itemNote,
            ).joinToString(" · ")
            // A line with no modifiers, weight or note shows no caption at all. The same holds for
            // a line whose only part is a blank note.
            if (detail.isNotBlank()) Text(detail, style = Ty.caption, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // Weighed lines have no quantity to step.
        if (item.weightKg == null) {
            IconButton(onClick = onDecrement, content = ComposableSingletonsCartPanelKt.lambda_removeIcon)
            Text(item.quantity.toString(), style = Ty.qty)
            IconButton(onClick = onIncrement, content = ComposableSingletonsCartPanelKt.lambda_addIcon)
        }
        // The line total is taken from the item as given, not worked out here from quantity and
        // unit price.
        Text(moneyCents(item.totalCents), style = Ty.moneyRow)
        // Remove is shown on every line. For a weighed line it is the only action in the row.
        IconButton(onClick = onRemove, content = ComposableSingletonsCartPanelKt.lambda_closeIcon)
    }
}
