/*
 * Shows a full-screen form to create or edit a catalog item. Fields are held as local text state
 * seeded from the product, and the primary action packs them into ProductFormData, with price and
 * cost left as raw text and every field the form doesn't show copied from the product. Duration
 * and capacity appear only for service and class types, and the delete action only when the caller
 * passes onDelete. While busy, all inputs and the primary action are disabled.
 */
package com.ixnetra.pos.ui.catalogo

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.ixnetra.pos.core.model.MenuCategory
import com.ixnetra.pos.core.model.Product
import com.ixnetra.pos.core.model.asDouble
import com.ixnetra.pos.designsystem.components.IxnetraDropdownField
import com.ixnetra.pos.designsystem.components.IxnetraFullScreenModal
import com.ixnetra.pos.designsystem.components.IxnetraPillTextField
import com.ixnetra.pos.designsystem.theme.IxnetraTheme

/**
 * Alta ([product] null) o edición de un artículo a pantalla completa: nombre, descripción, precio y
 * costo en pesos, categoría, venta por peso, estado y, para servicios y clases, duración y cupo.
 * El tipo, SKU, impuesto e inventario se conservan del artículo (o [defaultType] al crear).
 */
@Composable
fun ProductFormModal(
    product: Product?,
    categories: List<MenuCategory>,
    defaultType: String,
    busy: Boolean,
    error: String?,
    onConfirm: (ProductFormData) -> Unit,
    onDelete: (() -> Unit)?,
    onDismiss: () -> Unit,
) {
    // The type is fixed for the life of the form: the product's own, or defaultType when creating;
    // no field changes it.
    val type = product?.type ?: defaultType
    val isServiceOrClass = type == "APPOINTMENTS_SERVICE" || type == "CLASS"
    // Each remember is keyed on the product id, so opening a different item, or switching between
    // create and edit, reseeds every field; recompositions for the same id keep the user's edits.
    var name by remember(product?.id) { mutableStateOf(product?.name ?: "") }
    var description by remember(product?.id) { mutableStateOf(product?.description ?: "") }
    // Price and cost start from their stored content text and are sent back as text, so parsing
    // and validation happen in whatever handles onConfirm.
    var priceText by remember(product?.id) { mutableStateOf(product?.price?.content ?: "") }
    var costText by remember(product?.id) { mutableStateOf(product?.cost?.content ?: "") }
    var categoryId by remember(product?.id) { mutableStateOf(product?.categoryId ?: "") }
    var durationText by remember(product?.id) { mutableStateOf(product?.durationMinutes?.toString() ?: "") }
    var capacityText by remember(product?.id) { mutableStateOf(product?.maxParticipants?.toString() ?: "") }
    var soldByWeight by remember(product?.id) { mutableStateOf(product?.soldByWeight ?: false) }
    // A null active flag counts as active, so new items start active.
    var active by remember(product?.id) { mutableStateOf(product?.active != false) }
    val sp = IxnetraTheme.spacing

    // Names and descriptions are trimmed and a blank description is sent as null; categoryId may
    // be "" when none is chosen; a missing or unreadable tax rate becomes 0.16; duration and
    // capacity are sent only for services and classes, with empty input giving null.
    IxnetraFullScreenModal(
        title = if (product != null) "Editar artículo" else "Nuevo artículo",
        onDismiss = onDismiss,
        primaryActionText = if (product != null) "Guardar" else "Crear",
        onPrimaryAction = {
            onConfirm(
                ProductFormData(
                    name = name.trim(),
                    description = description.trim().ifBlank { null },
                    type = type,
                    categoryId = categoryId,
                    sku = product?.sku,
                    gtin = product?.gtin,
                    priceText = priceText,
                    costText = costText,
                    taxRate = product?.taxRate.asDouble() ?: 0.16,
                    trackInventory = product?.trackInventory ?: false,
                    inventoryMethod = product?.inventoryMethod,
                    unit = product?.unit,
                    durationMinutes = if (isServiceOrClass) durationText.trim().toIntOrNull() else null,
                    maxParticipants = if (isServiceOrClass) capacityText.trim().toIntOrNull() else null,
                    active = active,
                    soldByWeight = soldByWeight,
                ),
            )
        },
        primaryActionEnabled = !busy,
    ) {
        // Content is centered at the top and capped at 640dp wide, scrolling when it overflows.
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
            Column(
                Modifier.widthIn(max = 640.dp).fillMaxSize().verticalScroll(rememberScrollState()).padding(sp.lg),
                verticalArrangement = Arrangement.spacedBy(sp.md),
            ) {
                // The caller's error appears above the fields, so a failed save keeps the user's
                // input.
                error?.let {
                    Surface(shape = RoundedCornerShape(IxnetraTheme.cornerRadius.lg), color = MaterialTheme.colorScheme.errorContainer) {
                        Text(it, Modifier.padding(sp.md), color = MaterialTheme.colorScheme.onErrorContainer)
                    }
                }
                IxnetraPillTextField(name, { name = it }, label = "Nombre", enabled = !busy, modifier = Modifier.fillMaxWidth())
                IxnetraPillTextField(description, { description = it }, label = "Descripción (opcional)", enabled = !busy, modifier = Modifier.fillMaxWidth())
                IxnetraPillTextField(priceText, { priceText = it }, label = "Precio", enabled = !busy, keyboardType = KeyboardType.Decimal, modifier = Modifier.fillMaxWidth())
                IxnetraPillTextField(costText, { costText = it }, label = "Costo (opcional)", enabled = !busy, keyboardType = KeyboardType.Decimal, modifier = Modifier.fillMaxWidth())
                // Nothing is selected when categoryId matches no category, which includes the
                // empty id of a new item.
                IxnetraDropdownField(
                    selected = categories.firstOrNull { it.id == categoryId },
                    options = categories,
                    onSelected = { categoryId = it.id },
                    textProvider = { it.name },
                    label = "Selecciona una categoría",
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !busy,
                )
                if (isServiceOrClass) {
                    // Input is filtered to digits, so toIntOrNull fails only on empty text or
                    // values past the Int range, such as "99999999999", which give null.
                    IxnetraPillTextField(durationText, { durationText = it.filter(Char::isDigit) }, label = "Duración (min)", enabled = !busy, keyboardType = KeyboardType.Number, modifier = Modifier.fillMaxWidth())
                    IxnetraPillTextField(capacityText, { capacityText = it.filter(Char::isDigit) }, label = "Cupo máximo", enabled = !busy, keyboardType = KeyboardType.Number, modifier = Modifier.fillMaxWidth())
                }
                // Both switches go through SwitchRow, so they share its label layout and busy
                // disabling.
                SwitchRow("Se vende por peso (kg)", soldByWeight, !busy) { soldByWeight = it }
                SwitchRow("Activo", active, !busy) { active = it }
                // Delete shows only when the caller supplies onDelete.
                if (onDelete != null) {
                    TextButton(onClick = onDelete, enabled = !busy, modifier = Modifier.fillMaxWidth()) {
                        Text("Eliminar artículo", color = MaterialTheme.colorScheme.error)
                    }
                }
            }
        }
    }
}

/**
 * The label takes all remaining width, keeping the switch at the right edge; a disabled switch
 * ignores taps.
 */
@Composable
private fun SwitchRow(label: String, checked: Boolean, enabled: Boolean, onChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
        Switch(checked = checked, onCheckedChange = onChange, enabled = enabled)
    }
}
