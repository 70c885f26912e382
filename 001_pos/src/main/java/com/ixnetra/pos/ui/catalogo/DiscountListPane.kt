/*
 * Renders the catalog's discounts section. It shows a header with a count and an add action, an
 * optional error notice, and then one of three things: a loading state, an empty state or a lazily
 * built list. DiscountListPane picks which of the three to show from the loading flag and the list
 * size. It hands each discount to DiscountRow, which draws it and sends row taps and menu choices
 * back through the onEdit and onDelete callbacks. The only state kept here is each row's menu-open
 * flag; the caller holds the list and performs every change.
 */
package com.ixnetra.pos.ui.catalogo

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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.ixnetra.pos.core.model.Discount
import com.ixnetra.pos.core.model.asDouble
import com.ixnetra.pos.designsystem.components.IxnetraLoadingState
import com.ixnetra.pos.designsystem.components.hoverHighlight
import com.ixnetra.pos.designsystem.components.pressClickable
import com.ixnetra.pos.designsystem.theme.IxnetraTheme

/**
 * Panel con la lista de descuentos. Fila = nombre + scope + valor + menú ⋮
 * (editar/eliminar). El estado vacío no coloca un CTA inline; el alta se hace desde la cabecera.
 */
@Composable
fun DiscountListPane(
    discounts: List<Discount>,
    loading: Boolean,
    loadError: String?,
    onAdd: () -> Unit,
    onEdit: (Discount) -> Unit,
    onDelete: (Discount) -> Unit,
    modifier: Modifier = Modifier,
) {
    CatalogoPaneScaffold(modifier) {
        CatalogoPaneHeader(
            title = "Descuentos",
            addLabel = "Nuevo descuento",
            addContentDescription = "Crear descuento",
            onAdd = onAdd,
            countLabel = catalogoCountLabel(discounts.size, "descuento", "descuentos"),
        )
        Spacer(Modifier.height(IxnetraTheme.spacing.xl))

        // The notice is drawn in addition to the content below, not instead of it, so a failed
        // reload still shows any discounts already in the list.
        if (loadError != null) {
            CatalogoNotice(loadError)
            Spacer(Modifier.height(IxnetraTheme.spacing.md))
        }

        when {
            // Branch order matters here. The loading indicator replaces the content only while the
            // list is empty, so a refresh with discounts already loaded keeps them visible; for
            // example, loading=true with three discounts falls through to the list.
            loading && discounts.isEmpty() -> IxnetraLoadingState(
                message = "Cargando descuentos...",
                modifier = Modifier.weight(1f),
            )
            // Also reached after a load that failed with nothing loaded, in which case the error
            // notice sits above this empty state.
            discounts.isEmpty() -> CatalogoEmptyState(
                title = "Aún no hay descuentos",
                message = "Crea el primero con el botón Nuevo descuento.",
                modifier = Modifier.weight(1f),
            )
            else -> CatalogoListCard(modifier = Modifier.weight(1f)) {
                // Keying by id ties each row's remembered menu state to its own discount across
                // reorders and removals. Lazy list keys must be unique, so two discounts sharing
                // an id fail at composition.
                items(discounts, key = { it.id }) { discount ->
                    DiscountRow(discount, onEdit = { onEdit(discount) }, onDelete = { onDelete(discount) })
                    // A divider follows every row, including the last.
                    HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                }
            }
        }
    }
}

@Composable
internal fun DiscountRow(discount: Discount, onEdit: () -> Unit, onDelete: () -> Unit) {
    // Remembered per row; because items are keyed by id, an open menu stays with its discount when
    // other rows move.
    var menuOpen by remember { mutableStateOf(false) }
    // Shared by hoverHighlight and pressClickable so both react to the same hover and press
    // interactions.
    val interactionSource = remember { MutableInteractionSource() }
    // Los descuentos desactivados se muestran atenuados
    val inactive = discount.active == false
    // Tapping the row calls onEdit, the same action as Editar in the menu. Comparing active with
    // false means a null flag counts as active: null gives inactive=false, full opacity and an
    // active capsule. Only an explicit false dims the row to 50% and shows the inactive capsule.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = catalogoRowMinHeight)
            .alpha(if (inactive) 0.5f else 1f)
            .hoverHighlight(interactionSource)
            .pressClickable(interactionSource, onClick = onEdit)
            .padding(horizontal = IxnetraTheme.spacing.xl, vertical = IxnetraTheme.spacing.md),
        horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.md),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.xs),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Falls back to a generic label when the discount has no name. The weight lets a
                // long name shrink and ellipsize so the status capsule next to it stays visible.
                Text(
                    discount.name ?: "Descuento",
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                )
                CatalogoStatusCapsule(active = !inactive)
            }
            Text(
                scopeLabel(discount.scope),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // A fixed width plus tabular figures ("tnum") keeps values right-aligned in one column,
        // with digits lined up from row to row; longer text is cut with an ellipsis.
        Text(
            formatDiscountValue(discount.type, discount.value.asDouble()),
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodyMedium.copy(fontFeatureSettings = "tnum"),
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.End,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.width(100.dp),
        )
        // The Box anchors the dropdown to the menu button so it opens beside it.
        Box(contentAlignment = Alignment.TopStart) {
            IconButton(onClick = { menuOpen = true }) {
                Icon(Icons.Filled.MoreVert, contentDescription = "Opciones del descuento")
            }
            DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                // Each item closes the menu before calling its action, so the menu does not stay
                // open while edit or delete runs.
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
