/*
 * Renders the product catalogue pane: a header with the total count and an add action, an optional
 * notice, a search field, and then one body chosen from a loading state, a no-results state or a
 * scrolling list card. The list card opens with an inline quick-add row, which keeps its own name
 * and price text and reports each submission through onQuickAdd. After that comes one ProductRow
 * per product that matches the search. Matching is a case-insensitive substring test on the name,
 * recomputed only when the product list or the query changes. Rows call onEdit when tapped and
 * offer edit and delete through an overflow menu, so every change to the catalogue is left to the
 * caller's callbacks.
 */
package com.ixnetra.pos.ui.catalogo

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.ixnetra.pos.core.model.Product
import com.ixnetra.pos.core.model.categoryName
import com.ixnetra.pos.core.model.value
import com.ixnetra.pos.core.model.money
import com.ixnetra.pos.designsystem.components.IxnetraLoadingState
import com.ixnetra.pos.designsystem.components.IxnetraPillTextField
import com.ixnetra.pos.designsystem.components.SearchPillField
import com.ixnetra.pos.designsystem.components.hoverHighlight
import com.ixnetra.pos.designsystem.components.pressClickable
import com.ixnetra.pos.designsystem.theme.IxnetraTheme

@Composable
fun ProductListPane(
    products: List<Product>,
    query: String,
    onQueryChange: (String) -> Unit,
    loading: Boolean,
    notice: String?,
    quickAddEnabled: Boolean,
    quickAddBusy: Boolean,
    onQuickAdd: (name: String, price: String) -> Unit,
    onAdd: () -> Unit,
    onEdit: (Product) -> Unit,
    onDelete: (Product) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Recomputed only when products or query change. A query of only spaces counts as blank and
    // returns the whole list, while "lat" keeps "Café Latte" because case is ignored.
    val filtered = remember(products, query) {
        if (query.isBlank()) products
        else products.filter { it.name.contains(query, ignoreCase = true) }
    }
    CatalogoPaneScaffold(modifier = modifier) {
        // The count uses products.size rather than filtered.size, so the header keeps showing the
        // full total while a search is active.
        CatalogoPaneHeader(
            "Productos", "Nuevo artículo", "Crear artículo", onAdd,
            catalogoCountLabel(products.size, "artículo", "artículos"),
        )
        Spacer(Modifier.height(IxnetraTheme.spacing.xl))
        if (notice != null) {
            CatalogoNotice(notice)
            Spacer(Modifier.height(IxnetraTheme.spacing.md))
        }
        SearchPillField(query, onQueryChange, "Buscar artículos...", Modifier.widthIn(max = 480.dp).fillMaxWidth(), 48.dp)
        Spacer(Modifier.height(IxnetraTheme.spacing.lg))
        // Branch order matters. The loading state appears only when there is nothing to show yet,
        // so a refresh over existing products keeps the list visible. An empty catalogue with a
        // blank query falls through to the list card, which still shows the quick-add row.
        when {
            loading && products.isEmpty() ->
                IxnetraLoadingState("Cargando artículos...", modifier = Modifier.weight(1f))
            // "Sin resultados" needs a non-blank query, so it can only come from filtering and
            // never from an empty catalogue.
            filtered.isEmpty() && query.isNotBlank() ->
                CatalogoEmptyState("Sin resultados", "No hay artículos para \"$query\".", Modifier.weight(1f))
            else -> CatalogoListCard(modifier = Modifier.weight(1f)) {
                // Quick-add and its divider share one lazy item at the top, so they scroll away
                // with the rows instead of staying pinned.
                item {
                    QuickAddRow(quickAddEnabled, quickAddBusy, onQuickAdd)
                    HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                }
                // Keying by id keeps each row's remembered state, such as an open menu, attached
                // to the same product when filtering removes or shifts rows.
                items(filtered, key = { it.id }) { p ->
                    ProductRow(p, onEdit = { onEdit(p) }, onDelete = { onDelete(p) })
                }
            }
        }
    }
}

@Composable
private fun QuickAddRow(
    enabled: Boolean,
    busy: Boolean,
    onSubmit: (name: String, price: String) -> Unit,
) {
    // The typed text is remembered locally and never hoisted, so the caller sees it only through
    // onSubmit.
    var name by remember { mutableStateOf("") }
    var price by remember { mutableStateOf("") }
    // Both fields and the button are disabled while a submission is busy or when the caller passes
    // enabled = false.
    val fieldsEnabled = enabled && !busy
    Column(
        Modifier.padding(horizontal = IxnetraTheme.spacing.lg, vertical = IxnetraTheme.spacing.sm),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm)) {
            IxnetraPillTextField(name, { name = it }, "Nombre", modifier = Modifier.weight(1f), enabled = fieldsEnabled)
            IxnetraPillTextField(
                price, { price = it }, "Precio", modifier = Modifier.width(140.dp),
                enabled = fieldsEnabled, keyboardType = KeyboardType.Decimal,
            )
            Box(
                Modifier
                    .minimumInteractiveComponentSize()
                    .clickable(enabled = fieldsEnabled && name.isNotBlank()) {
                        // The name is trimmed but the price is passed exactly as typed. Both
                        // fields are cleared right after the callback returns, before the caller's
                        // result is known.
                        onSubmit(name.trim(), price); name = ""; price = ""
                    },
                contentAlignment = Alignment.Center,
            ) {
                // While busy, a small spinner replaces the "Agregar" label in the same slot, so
                // the row does not change size.
                if (busy) CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                else Text("Agregar", style = MaterialTheme.typography.bodyLarge, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
        // Shown only when the caller disables quick-add, not while it is merely busy.
        if (!enabled) Text(
            "Crea una categoría primero", style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.padding(top = IxnetraTheme.spacing.xs),
        )
    }
}

@Composable
internal fun ProductRow(product: Product, onEdit: () -> Unit, onDelete: () -> Unit) {
    var menuOpen by remember { mutableStateOf(false) }
    val interactionSource = remember { MutableInteractionSource() }
    // Only an explicit false marks a product inactive, so a null active value is shown as active.
    val inactive = product.active == false
    // The duration is shown only for these two type strings, and only when durationMinutes is
    // present.
    val showsDuration = (product.type == "APPOINTMENTS_SERVICE" || product.type == "CLASS") && product.durationMinutes != null
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = catalogoRowMinHeight)
            .alpha(if (inactive) 0.5f else 1f)
            .hoverHighlight(interactionSource)
            .pressClickable(interactionSource, onClick = onEdit)
            .padding(horizontal = IxnetraTheme.spacing.xl, vertical = IxnetraTheme.spacing.md),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.md),
    ) {
        Box(
            Modifier.size(40.dp).clip(RoundedCornerShape(IxnetraTheme.cornerRadius.md))
                .background(MaterialTheme.colorScheme.surfaceContainerHigh),
            contentAlignment = Alignment.Center,
        ) {
            // The avatar shows the first two characters of the name in uppercase. A one-character
            // name shows one letter, and an empty name leaves the box blank.
            Text(product.name.take(2).uppercase(), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelLarge)
        }
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.xs)) {
                Text(
                    product.name, modifier = Modifier.weight(1f, fill = false), maxLines = 1, overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold, color = MaterialTheme.colorScheme.onSurface,
                )
                if (inactive) InactiveTag()
            }
            val category = product.categoryName
            // For example, category "Cortes" with a 30-minute service gives "Cortes · 30 min". A
            // blank category with no duration gives an empty string, and the subtitle line is then
            // left out.
            val sub = listOfNotNull(
                category.takeIf { it.isNotBlank() },
                if (showsDuration) "${product.durationMinutes} min" else null,
            ).joinToString(" · ")
            if (sub.isNotEmpty()) Text(
                sub, style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
        }
        // A VARIABLE price type shows a fixed label instead of formatting product.value.
        val priceLabel = if (product.priceType == "VARIABLE") "Variable" else money(product.value)
        Text(
            priceLabel, style = MaterialTheme.typography.bodyMedium.copy(
                fontFeatureSettings = "tnum",
            ), fontWeight = FontWeight.SemiBold, color = MaterialTheme.colorScheme.onSurface,
            maxLines = 1, overflow = TextOverflow.Ellipsis, textAlign = TextAlign.End,
            modifier = Modifier.width(96.dp),
        )
        // The Box gives the dropdown an anchor next to the icon button.
        Box {
            IconButton(onClick = { menuOpen = true }) {
                Icon(Icons.Filled.MoreVert, contentDescription = null)
            }
            DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                // Each menu item closes the menu before calling its callback, so the menu is not
                // left open over an edit or delete flow.
                DropdownMenuItem(
                    text = { Text("Editar") },
                    onClick = { menuOpen = false; onEdit() },
                )
                DropdownMenuItem(
                    text = { Text("Eliminar") },
                    onClick = { menuOpen = false; onDelete() },
                )
            }
        }
    }
}

@Composable
private fun InactiveTag() {
    // The pill uses one colour for the text and, at 15% alpha, for its background.
    val color = MaterialTheme.colorScheme.onSurfaceVariant
    Box(
        Modifier.clip(RoundedCornerShape(percent = 50)).background(color.copy(alpha = 0.15f))
            .padding(horizontal = IxnetraTheme.spacing.sm, vertical = 2.dp),
    ) { Text("Inactivo", style = MaterialTheme.typography.labelSmall, color = color, fontWeight = FontWeight.SemiBold) }
}
