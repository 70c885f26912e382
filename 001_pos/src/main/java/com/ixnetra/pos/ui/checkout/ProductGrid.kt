/*
 * Renders the product side of checkout. CategoryChips selects a category by its text, and
 * ProductGrid lays the products out in an adaptive lazy grid. ProductTile draws one product with
 * its availability, price and an optional admin toggle. Taps and toggles are only passed up
 * through callbacks: nothing here changes products or filters the list.
 */
package com.ixnetra.pos.ui.checkout

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.ixnetra.pos.core.model.Product
import com.ixnetra.pos.core.model.moneyCents
import com.ixnetra.pos.core.model.priceInCents
import com.ixnetra.pos.designsystem.components.horizontalScrollWithWheel
import com.ixnetra.pos.designsystem.theme.IxnetraTheme

/** Row of category chips; the first entry ("Todos") shows every product. */
@Composable
fun CategoryChips(categories: List<String>, selected: String, onSelect: (String) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().horizontalScrollWithWheel().padding(horizontal = IxnetraTheme.spacing.xl),
        horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm),
    ) {
        // Selection compares category strings, so only a chip whose text equals selected is
        // highlighted. Repeated names would highlight together.
        categories.forEach { c -> FilterChip(selected = c == selected, onClick = { onSelect(c) }, label = { Text(c) }) }
    }
}

/**
 * Grid of product tiles. A tap goes to [onProductTap]; with [isAdmin] each tile also offers the
 * availability toggle, which goes to [onUnlock].
 */
@Composable
fun ProductGrid(
    products: List<Product>,
    onProductTap: (Product) -> Unit,
    isAdmin: Boolean,
    onUnlock: (Product) -> Unit,
) {
    val content = ProductGridItemContent(products, onProductTap, isAdmin, onUnlock)
    // Adaptive(160.dp) fits as many columns as leave each tile at least 160 dp, so the column
    // count follows the available width.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(160.dp),
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(IxnetraTheme.spacing.xl),
        horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.md),
        verticalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.md),
    ) {
        // Items are keyed by product id, which keeps each tile's state with its product when the
        // list changes. Ids must be unique, because the lazy grid rejects duplicate keys.
        items(products.size, key = { products[it].id }, contentType = ProductGridContentType(ProductGridDefaultKey, products)) { index ->
            content(this, index)
        }
    }
}

/**
 * One product: name and price (per kg when sold by weight). An inactive product reads "No
 * disponible" and takes no taps; [canManage] adds the "Activar"/"Desactivar" action.
 */
@Composable
fun ProductTile(
    product: Product,
    onTap: () -> Unit,
    canManage: Boolean,
    onToggleAvailable: () -> Unit,
) {
    // Only an explicit false marks a product as unavailable. A null flag counts as available.
    val available = product.active != false
    // The accent comes from the product's color, else its category's, else the theme primary. An
    // unreadable hex also falls back, because parseHexColor returns null for it.
    val accent = parseHexColor(product.color ?: product.category?.color) ?: MaterialTheme.colorScheme.primary
    // Taps are disabled for unavailable products. The admin toggle below is a separate button and
    // still works.
    Surface(
        shape = RoundedCornerShape(IxnetraTheme.cornerRadius.md),
        color = MaterialTheme.colorScheme.surface,
        tonalElevation = 1.dp,
        modifier = Modifier.fillMaxWidth().clickable(enabled = available, onClick = onTap),
    ) {
        Column {
            // A 6 dp stripe shows the accent, greyed to outlineVariant when the product is
            // unavailable.
            Row(Modifier.fillMaxWidth().height(6.dp).background(if (available) accent else MaterialTheme.colorScheme.outlineVariant)) {}
            Column(Modifier.padding(IxnetraTheme.spacing.md)) {
                Text(product.name, style = Ty.cardName, maxLines = 2, overflow = TextOverflow.Ellipsis)
                // Products sold by weight show the per-kg price with a /kg suffix.
                Text(
                    moneyCents(product.priceInCents) + if (product.soldByWeight) "/kg" else "",
                    style = Ty.priceCard,
                    color = if (available) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSurfaceVariant,
                )
                if (!available) Text("No disponible", style = Ty.caption, color = MaterialTheme.colorScheme.error)
            }
            if (canManage) {
                TextButton(onClick = onToggleAvailable, modifier = Modifier.align(Alignment.End)) {
                    // The label offers the opposite of the current state, so an available product
                    // shows Desactivar.
                    Text(if (available) "Desactivar" else "Activar")
                }
            }
        }
    }
}
