/*
 * Shows a product in a 400 dp side panel over a dimmed backdrop, where the user picks modifiers, a
 * quantity and an optional note before adding the item to the cart. ProductDetailPanel owns the
 * state: a snapshot list of selected modifiers, the quantity and the note, all reset when the
 * product id changes. ModifierGroupSection draws each group from that list and reports taps, which
 * toggleModifier applies to the same list under the group's single or multiple selection rules.
 * The price, the required-group check and the button's total are recomputed from that list on
 * every recomposition.
 */
package com.ixnetra.pos.ui.checkout

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Checkbox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.ixnetra.pos.core.model.ModifierGroupData
import com.ixnetra.pos.core.model.ModifierOption
import com.ixnetra.pos.core.model.Product
import com.ixnetra.pos.core.model.SelectedModifier
import com.ixnetra.pos.core.model.priceInCents
import com.ixnetra.pos.core.model.priceValue
import com.ixnetra.pos.core.model.sortedModifierGroups
import com.ixnetra.pos.core.model.value
import com.ixnetra.pos.core.model.money
import com.ixnetra.pos.core.model.moneyCents
import com.ixnetra.pos.designsystem.components.PrimaryButton
import com.ixnetra.pos.designsystem.theme.IxnetraTheme
import kotlin.math.max

/**
 * Panel de detalle de producto:
 * - Título, precio y descripción
 * - Grupos de modificadores con reglas de selección (min/max, múltiple)
 * - Selector de cantidad con aviso de stock
 * - Campo de nota opcional (max 140 chars)
 * - Botón "Agregar al carrito" con total dinámico
 */
@Composable
fun ProductDetailPanel(
    product: Product,
    onAddToCart: (quantity: Int, modifiers: List<SelectedModifier>, note: String?) -> Unit,
    onDismiss: () -> Unit,
) {
    val spacing = IxnetraTheme.spacing
    // Keyed on product.id, so opening a different product starts over with no modifiers, quantity
    // 1 and an empty note, while recompositions for the same product keep the user's choices.
    val selected = remember(product.id) { mutableStateListOf<SelectedModifier>() }
    var quantity by remember(product.id) { mutableStateOf(1) }
    var note by remember(product.id) { mutableStateOf("") }

    val groups = product.sortedModifierGroups
    // Matches on groupId only, so every selected option of the group counts, including options
    // that are no longer shown.
    fun selectedIn(group: ModifierGroupData) = selected.count { it.groupId == group.id }
    // A required group needs at least one selection even when minSelections is null or 0: min 3
    // gives 3, min null gives 1, and a group that is not required gives 0, whatever its minimum.
    fun requiredCount(group: ModifierGroupData): Int =
        if (group.required) max(group.minSelections ?: 0, 1) else 0
    // True when every group meets its required count, and also true when the product has no
    // groups. The maximum is not checked here because toggleModifier refuses adds past
    // maxSelections.
    val canAddToCart = groups.all { selectedIn(it) >= requiredCount(it) }

    // All math stays in integer cents to avoid rounding: a 1500 product with modifiers of 250 and
    // 100 gives 1850 per unit, and quantity 3 gives 5550 before formatting for the button label.
    val unitWithModsCents = product.priceInCents + selected.sumOf { it.priceInCents }
    val displayPrice = (unitWithModsCents * quantity).moneyCents()

    // Backdrop dimmed + panel a la derecha
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.3f))
            .clickable(onClick = onDismiss)
    ) {
        // The empty clickable on the panel consumes taps inside it, so only taps on the dimmed
        // area around it reach the backdrop's onDismiss.
        Box(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .width(400.dp)
                .fillMaxHeight()
                .shadow(8.dp)
                .background(MaterialTheme.colorScheme.surface)
                .clickable(onClick = {}) // absorber clicks internos
        ) {
            Column(Modifier.fillMaxSize()) {
                // Header con título y precio
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(spacing.xl),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(Modifier.weight(1f)) {
                        // The division binds to the modifier sum alone, so 350 modifier cents add
                        // 3.5 to product.value. The header shows this per-unit price without
                        // multiplying by quantity, unlike the button total.
                        Text(
                            money(product.value + selected.sumOf { it.priceInCents } / 100.0),
                            style = MaterialTheme.typography.headlineMedium,
                            fontWeight = FontWeight.Bold,
                            color = MaterialTheme.colorScheme.onSurface,
                        )
                        Text(
                            product.name,
                            style = MaterialTheme.typography.titleLarge,
                            color = MaterialTheme.colorScheme.onSurface,
                        )
                        // The description and its spacer are skipped when the description is null
                        // or only whitespace.
                        product.description?.takeIf { it.isNotBlank() }?.let {
                            Spacer(Modifier.height(spacing.xs))
                            Text(
                                it,
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    }
                    // Round close button pinned to the top of the header row; it calls the same
                    // onDismiss as the backdrop.
                    Box(
                        modifier = Modifier
                            .align(Alignment.Top)
                            .size(36.dp)
                            .clip(RoundedCornerShape(50))
                            .background(MaterialTheme.colorScheme.surfaceVariant)
                            .clickable(onClick = onDismiss),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(Icons.Filled.Close, contentDescription = "Cerrar", modifier = Modifier.size(18.dp))
                    }
                }

                HorizontalDivider()

                // Body scrollable
                Column(Modifier.weight(1f).verticalScroll(rememberScrollState())) {
                    // Modifier groups
                    groups.forEach { group ->
                        ModifierGroupSection(
                            group = group,
                            selectedModifiers = selected,
                            requiredCount = requiredCount(group),
                            onToggle = { option, isNowSelected ->
                                toggleModifier(selected, group, option, isNowSelected)
                            },
                        )
                    }

                    // Quantity stepper
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .padding(horizontal = spacing.lg, vertical = spacing.md),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            "Cantidad",
                            modifier = Modifier.weight(1f),
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurface,
                        )
                        Row(
                            Modifier
                                .background(
                                    MaterialTheme.colorScheme.surfaceVariant,
                                    RoundedCornerShape(IxnetraTheme.cornerRadius.md),
                                )
                                .padding(horizontal = spacing.xxs, vertical = 0.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // Disabled at 1, so the minus button can never bring the quantity
                            // below one.
                            Box(
                                modifier = Modifier
                                    .size(36.dp)
                                    .clickable(enabled = quantity > 1) { quantity -= 1 },
                                contentAlignment = Alignment.Center,
                            ) { Icon(Icons.Filled.Remove, contentDescription = "Menos", modifier = Modifier.size(18.dp)) }
                            Text(
                                quantity.toString(),
                                modifier = Modifier.width(40.dp),
                                style = MaterialTheme.typography.titleMedium,
                                textAlign = TextAlign.Center,
                                color = MaterialTheme.colorScheme.onSurface,
                            )
                            // The plus button has no upper limit. Going past the stock only
                            // triggers the warning below and does not block adding.
                            Box(
                                modifier = Modifier.size(36.dp).clickable { quantity += 1 },
                                contentAlignment = Alignment.Center,
                            ) { Icon(Icons.Filled.Add, contentDescription = "Más", modifier = Modifier.size(18.dp)) }
                        }
                    }

                    // Optional note
                    Column(
                        Modifier
                            .fillMaxWidth()
                            .padding(horizontal = spacing.lg, vertical = spacing.md),
                    ) {
                        Text(
                            "Nota (opcional)",
                            style = MaterialTheme.typography.titleSmall,
                            color = MaterialTheme.colorScheme.onSurface,
                        )
                        Spacer(Modifier.height(spacing.sm))
                        // An edit that would pass 140 characters is rejected whole rather than
                        // cut: a paste that would make the text 150 characters long leaves the
                        // previous note unchanged.
                        OutlinedTextField(
                            value = note,
                            onValueChange = { if (it.length <= 140) note = it },
                            modifier = Modifier.fillMaxWidth(),
                            placeholder = { Text("Ej. sin cebolla") },
                            singleLine = false,
                            maxLines = 3,
                        )
                    }
                    Spacer(Modifier.height(spacing.lg))
                }

                // Stock warning
                val availableQty = product.availableQuantity
                // With null stock no warning appears. With stock 0 or below the out-of-stock text
                // shows for any quantity. Otherwise the "only N left" text appears once quantity
                // exceeds stock, for example stock 2 and quantity 3.
                if (availableQty != null && availableQty <= 0) {
                    Text(
                        "⚠ Sin existencias — el cobro puede ser rechazado",
                        modifier = Modifier.padding(horizontal = spacing.xl, vertical = spacing.xs),
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.error,
                    )
                } else if (availableQty != null && quantity > availableQty) {
                    Text(
                        "⚠ Solo quedan $availableQty en existencia",
                        modifier = Modifier.padding(horizontal = spacing.xl, vertical = spacing.xs),
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.error,
                    )
                }

                // The button below stays disabled until canAddToCart holds. It passes a copy of
                // the selection list and the trimmed note, or null when the note is blank, then
                // closes the panel.
                HorizontalDivider()

                // CTA sticky-button
                PrimaryButton(
                    text = "Agregar al carrito • $displayPrice",
                    onClick = {
                        onAddToCart(quantity, selected.toList(), note.trim().takeIf { it.isNotBlank() })
                        onDismiss()
                    },
                    enabled = canAddToCart,
                    modifier = Modifier.padding(spacing.xl),
                    fullWidth = true,
                )
            }
        }
    }
}

/**
 * Draws one modifier group: its name, a "Requerido selected/required" counter for required groups,
 * and one row per active option. Multi-select groups use checkboxes and single-select groups use
 * radio buttons. It only reads selectedModifiers and reports taps through onToggle, leaving the
 * list changes to the caller.
 */
@Composable
private fun ModifierGroupSection(
    group: ModifierGroupData,
    selectedModifiers: List<SelectedModifier>,
    requiredCount: Int,
    onToggle: (ModifierOption, isNowSelected: Boolean) -> Unit,
) {
    val selectedCount = selectedModifiers.count { it.groupId == group.id }
    Column(Modifier.fillMaxWidth().padding(start = IxnetraTheme.spacing.lg, top = IxnetraTheme.spacing.lg, end = IxnetraTheme.spacing.lg, bottom = 0.dp)) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                group.name,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.titleSmall,
                color = MaterialTheme.colorScheme.onSurface,
            )
            if (group.required) {
                Text(
                    "Requerido $selectedCount/$requiredCount",
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
        Spacer(Modifier.height(IxnetraTheme.spacing.sm))
        // Inactive options are hidden, but a selection that already points to one still counts
        // toward the group total.
        group.modifiers.filter { it.active }.forEach { option ->
            val isSelected = selectedModifiers.any { it.groupId == group.id && it.modifierId == option.id }
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(vertical = IxnetraTheme.spacing.xxs),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The checkbox reports its new checked state. The radio reports the opposite of
                // the current state, so tapping a selected radio asks toggleModifier to clear the
                // group, leaving it empty.
                if (group.allowMultiple) {
                    Checkbox(checked = isSelected, onCheckedChange = { onToggle(option, it) })
                } else {
                    RadioButton(selected = isSelected, onClick = { onToggle(option, !isSelected) })
                }
                Text(
                    option.name,
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurface,
                )
                // Free options show no price. Only positive prices get a "+" added, so a negative
                // price shows whatever sign money() writes.
                if (option.priceValue != 0.0) {
                    Text(
                        "${if (option.priceValue > 0) "+" else ""}${money(option.priceValue)}",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
        Spacer(Modifier.height(IxnetraTheme.spacing.lg))
    }
}

/**
 * Single-select groups always clear the whole group first, then add the option only when it is
 * being selected, so they hold at most one entry. In multi-select groups an add is silently
 * ignored once the group reaches maxSelections: with a maximum of 2 and two already chosen, a
 * third tap changes nothing and its checkbox stays unchecked. A removal drops only the entries
 * matching both group and option id.
 */
private fun toggleModifier(
    selected: SnapshotStateList<SelectedModifier>,
    group: ModifierGroupData,
    option: ModifierOption,
    isNowSelected: Boolean,
) {
    if (!group.allowMultiple) {
        selected.removeAll { it.groupId == group.id }
        if (isNowSelected) selected.add(option.toSelected(group))
        return
    }
    if (isNowSelected) {
        val max = group.maxSelections
        if (max != null && selected.count { it.groupId == group.id } >= max) return
        selected.add(option.toSelected(group))
    } else {
        selected.removeAll { it.groupId == group.id && it.modifierId == option.id }
    }
}

/**
 * Copies the group and option names and the option's price in cents into the selection, so totals
 * and the cart use this copy rather than reading the option again.
 */
private fun ModifierOption.toSelected(group: ModifierGroupData) = SelectedModifier(
    groupId = group.id,
    groupName = group.name,
    modifierId = id,
    modifierName = name,
    priceInCents = priceInCents,
)
