/*
 * Renders a catalog pane that lists coupon codes, with a header that shows the count and an add
 * action. The pane shows one of three bodies: a loading indicator while the first load has no
 * coupons yet, an empty state when the list is empty, or a lazy list card with one CouponRow per
 * coupon. Each row gets its discount name by matching coupon.discountId against the discounts
 * list. Rows keep their own menu-open state. They pass edit and delete to callbacks bound to that
 * coupon, and tapping the row body also edits.
 */
package com.ixnetra.pos.ui.catalogo

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.items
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
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.ixnetra.pos.core.model.CouponCode
import com.ixnetra.pos.core.model.Discount
import com.ixnetra.pos.designsystem.components.IxnetraLoadingState
import com.ixnetra.pos.designsystem.components.hoverHighlight
import com.ixnetra.pos.designsystem.components.pressClickable
import com.ixnetra.pos.designsystem.icons.IxnetraIcons
import com.ixnetra.pos.designsystem.theme.IxnetraTheme

@Composable
fun CouponListPane(
    coupons: List<CouponCode>,
    discounts: List<Discount>,
    loading: Boolean,
    loadError: String?,
    onAdd: () -> Unit,
    onEdit: (CouponCode) -> Unit,
    onDelete: (CouponCode) -> Unit,
    modifier: Modifier = Modifier,
) {
    CatalogoPaneScaffold(modifier) {
        CatalogoPaneHeader(
            title = "Cupones",
            addLabel = "Nuevo cupón",
            addContentDescription = "Crear cupón",
            onAdd = onAdd,
            countLabel = catalogoCountLabel(coupons.size, "cupón", "cupones"),
        )
        Spacer(Modifier.height(IxnetraTheme.spacing.xl))

        // The error notice appears above the body rather than replacing it, so coupons that are
        // already loaded stay visible next to the error.
        if (loadError != null) {
            CatalogoNotice(loadError)
            Spacer(Modifier.height(IxnetraTheme.spacing.md))
        }

        when {
            // The loading indicator replaces content only when there is nothing to show yet, so a
            // reload with existing coupons keeps the list. This branch must come before the empty
            // check, or an initial load would briefly show "Sin cupones".
            loading && coupons.isEmpty() ->
                IxnetraLoadingState("Cargando cupones...", Modifier.weight(1f))
            coupons.isEmpty() ->
                CatalogoEmptyState("Sin cupones", "Crea el primero con el botón Nuevo cupón.", Modifier.weight(1f))
            else -> CatalogoListCard(Modifier.weight(1f)) {
                // Keying by id keeps each row's remembered state, such as an open menu, attached
                // to the same coupon when items are removed or reordered.
                items(coupons, key = { it.id }) { coupon ->
                    val discountName = discounts.firstOrNull { it.id == coupon.discountId }?.name ?: "—"
                    CouponRow(coupon, discountName, onEdit = { onEdit(coupon) }, onDelete = { onDelete(coupon) })
                    HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                }
            }
        }
    }
}

@Composable
internal fun CouponRow(
    coupon: CouponCode,
    discountName: String,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
) {
    // Menu visibility is per row, so opening one row's menu does not affect the others.
    var menuOpen by remember { mutableStateOf(false) }
    // One interaction source is shared so the hover highlight and the press handling respond to
    // the same pointer interactions.
    val interactionSource = remember { MutableInteractionSource() }
    // Only an explicit false counts as inactive, so a coupon with a null active flag is dimmed as
    // little as an active one and gets an active status capsule at the same time.
    val inactive = coupon.active == false

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = catalogoRowMinHeight)
            .alpha(if (inactive) 0.5f else 1f)
            .hoverHighlight(interactionSource)
            .pressClickable(interactionSource = interactionSource, onClick = onEdit)
            .padding(horizontal = IxnetraTheme.spacing.xl, vertical = IxnetraTheme.spacing.md),
        horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.md),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.xs),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    coupon.code ?: "Cupón",
                    style = MaterialTheme.typography.bodyMedium.copy(fontFamily = FontFamily.Monospace),
                    fontWeight = FontWeight.SemiBold,
                    color = MaterialTheme.colorScheme.onSurface,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                )
                // Uses the same rule as inactive above, so a null flag shows as active, which
                // keeps the capsule and the dimming in agreement.
                CatalogoStatusCapsule(coupon.active != false)
            }
            Text(
                discountName,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // Shows usage against the limit. With currentUses null and maxUses 50 the text is "0/50",
        // and with currentUses 3 and maxUses null it is "3/∞". Tabular figures and the fixed 100
        // dp width keep this column aligned from row to row.
        Text(
            "${coupon.currentUses ?: 0}/${coupon.maxUses ?: "∞"}",
            modifier = Modifier.width(100.dp),
            style = MaterialTheme.typography.bodyMedium.copy(fontFeatureSettings = "tnum"),
            fontWeight = FontWeight.SemiBold,
            color = MaterialTheme.colorScheme.onSurface,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            textAlign = TextAlign.End,
        )
        Box {
            // The menu button takes its own click, so opening the menu does not also fire the
            // row's edit click.
            IconButton(onClick = { menuOpen = true }) {
                Icon(IxnetraIcons.MoreVert, contentDescription = "Más acciones")
            }
            DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                // Each menu item sets menuOpen to false before calling its callback, so the menu
                // never stays expanded after an action is chosen.
                DropdownMenuItem(
                    text = { Text("Editar cupón") },
                    onClick = {
                        menuOpen = false
                        onEdit()
                    },
                )
                DropdownMenuItem(
                    text = {
                        Text(
                            "Eliminar cupón",
                            color = MaterialTheme.colorScheme.error,
                        )
                    },
                    onClick = {
                        menuOpen = false
                        onDelete()
                    },
                )
            }
        }
    }
}
