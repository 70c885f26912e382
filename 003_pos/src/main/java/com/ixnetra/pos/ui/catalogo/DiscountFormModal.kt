/*
 * Creates or edits a discount in a full-screen modal. The fields of form are copied into local
 * state and edited there. When the primary action is pressed they are checked with
 * validateDiscountForm. Only a passing result is handed to onSave, as a copy of form, so fields
 * this screen does not edit keep their incoming values. busy disables every input and the primary
 * action. error from the caller is shown unless a local validation message is present.
 */
package com.ixnetra.pos.ui.catalogo

import androidx.compose.foundation.clickable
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
import androidx.compose.material3.Checkbox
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
import com.ixnetra.pos.designsystem.components.IxnetraDropdownField
import com.ixnetra.pos.designsystem.components.IxnetraFullScreenModal
import com.ixnetra.pos.designsystem.components.IxnetraPillTextField
import com.ixnetra.pos.designsystem.theme.IxnetraTheme

/**
 * Pairs of stored type code and displayed label. The type dropdown shows the label and writes back
 * the code. For example, choosing "Monto fijo" sets type to "FIXED_AMOUNT".
 */
private val discountTypes = listOf("PERCENTAGE" to "Porcentaje", "FIXED_AMOUNT" to "Monto fijo", "COMP" to "Cortesía")
/**
 * Scope codes, displayed through scopeLabel. Only "ITEM" and "CATEGORY" open a checklist of
 * targets further down.
 */
private val discountScopes = listOf("ORDER", "ITEM", "CATEGORY")

/**
 * Alta o edición de un descuento a pantalla completa: nombre, descripción, tipo, valor, ámbito (con
 * sus productos o categorías) y estado. Los límites y la vigencia se conservan como vienen en [form].
 */
@Composable
fun DiscountFormModal(
    form: DiscountFormData,
    products: List<Product>,
    categories: List<MenuCategory>,
    busy: Boolean,
    error: String?,
    onSave: (DiscountFormData) -> Unit,
    onDelete: (() -> Unit)?,
    onDismiss: () -> Unit,
) {
    // Every local field is keyed on form.id. Opening a discount with another id, or moving between
    // new and existing, reloads them from form. A new form object with the same id keeps the edits
    // in progress.
    var name by remember(form.id) { mutableStateOf(form.name) }
    var description by remember(form.id) { mutableStateOf(form.description) }
    var type by remember(form.id) { mutableStateOf(form.type) }
    var valueText by remember(form.id) { mutableStateOf(form.valueText) }
    var scope by remember(form.id) { mutableStateOf(form.scope) }
    var itemIds by remember(form.id) { mutableStateOf(form.targetItemIds) }
    var categoryIds by remember(form.id) { mutableStateOf(form.targetCategoryIds) }
    var active by remember(form.id) { mutableStateOf(form.active) }
    // Validación local: gana sobre el error del llamador en el aviso.
    var fieldError by remember(form.id) { mutableStateOf<String?>(null) }
    val sp = IxnetraTheme.spacing

    // form.id chooses the mode. Non-null means editing, titled "Editar descuento" with "Guardar".
    // Null means creating, titled "Nuevo descuento" with "Crear". On press the target count comes
    // from itemIds for scope "ITEM" and from categoryIds otherwise. So an "ORDER" scope with three
    // checked categories passes 3 to validation.
    IxnetraFullScreenModal(
        title = if (form.id != null) "Editar descuento" else "Nuevo descuento",
        onDismiss = onDismiss,
        primaryActionText = if (form.id != null) "Guardar" else "Crear",
        onPrimaryAction = {
            val targets = if (scope == "ITEM") itemIds.size else categoryIds.size
            fieldError = validateDiscountForm(name, type, valueText, scope, targets)
            if (fieldError == null) {
                // This runs only when validation returns null. The copy carries every edited
                // field, including both target collections and valueText. Ids checked under a
                // scope that was later switched away, and a value typed before switching to
                // "COMP", are still sent.
                onSave(
                    form.copy(
                        name = name, description = description, type = type, valueText = valueText, scope = scope,
                        targetItemIds = itemIds, targetCategoryIds = categoryIds, active = active,
                    ),
                )
            }
        },
        primaryActionEnabled = !busy,
    ) {
        // The column is capped at 640 dp and centered at the top, so the form stays narrow on wide
        // screens. verticalScroll lets long product or category lists scroll.
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
            Column(
                Modifier.widthIn(max = 640.dp).fillMaxSize().verticalScroll(rememberScrollState()).padding(sp.lg),
                verticalArrangement = Arrangement.spacedBy(sp.md),
            ) {
                (fieldError ?: error)?.let {
                    // The local error takes precedence. Once validation fails, the caller's error
                    // stays hidden until a later press passes validation and resets fieldError to
                    // null.
                    Surface(shape = RoundedCornerShape(IxnetraTheme.cornerRadius.lg), color = MaterialTheme.colorScheme.errorContainer) {
                        Text(it, Modifier.padding(sp.md), color = MaterialTheme.colorScheme.onErrorContainer)
                    }
                }
                IxnetraPillTextField(name, { name = it }, label = "Nombre del descuento", enabled = !busy, modifier = Modifier.fillMaxWidth())
                IxnetraPillTextField(description, { description = it }, label = "Descripción (opcional)", enabled = !busy, modifier = Modifier.fillMaxWidth())
                // selected is the pair whose code matches type, or null. A type code missing from
                // discountTypes shows the "Tipo" label instead of a value.
                IxnetraDropdownField(
                    selected = discountTypes.firstOrNull { it.first == type },
                    options = discountTypes,
                    onSelected = { type = it.first },
                    textProvider = { it.second },
                    label = "Tipo",
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !busy,
                )
                // Una cortesía siempre vale 100 %, así que no pide valor.
                if (type != "COMP") {
                    // The label follows type: "Porcentaje" for "PERCENTAGE", and "Monto" for
                    // "FIXED_AMOUNT" or any other code that is not "COMP". The input is kept as
                    // text in valueText, and nothing here parses it.
                    IxnetraPillTextField(
                        valueText, { valueText = it },
                        label = if (type == "PERCENTAGE") "Porcentaje" else "Monto",
                        enabled = !busy, keyboardType = KeyboardType.Decimal, modifier = Modifier.fillMaxWidth(),
                    )
                }
                IxnetraDropdownField(
                    selected = scope,
                    options = discountScopes,
                    onSelected = { scope = it },
                    textProvider = ::scopeLabel,
                    label = "Ámbito",
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !busy,
                )
                // "ORDER" shows no list. Each toggle assigns a new collection with the id added or
                // removed, and that assignment is what makes Compose redraw the checkboxes.
                when (scope) {
                    "ITEM" -> products.forEach { p ->
                        CheckRow(p.name, p.id in itemIds, !busy) { itemIds = if (it) itemIds + p.id else itemIds - p.id }
                    }
                    "CATEGORY" -> categories.forEach { c ->
                        CheckRow(c.name, c.id in categoryIds, !busy) { categoryIds = if (it) categoryIds + c.id else categoryIds - c.id }
                    }
                }
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text("Activo", Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
                    Switch(checked = active, onCheckedChange = { active = it }, enabled = !busy)
                }
                // Delete is offered only when the caller passes onDelete. The callback is invoked
                // directly, with no confirmation step here.
                if (onDelete != null) {
                    TextButton(onClick = onDelete, enabled = !busy, modifier = Modifier.fillMaxWidth()) {
                        Text("Eliminar descuento", color = MaterialTheme.colorScheme.error)
                    }
                }
            }
        }
    }
}

/**
 * A tap anywhere on the row toggles the box: the row calls onChange with the inverse of checked.
 * The Checkbox reports its new value through the same callback, so both paths lead to one state
 * update.
 */
@Composable
private fun CheckRow(label: String, checked: Boolean, enabled: Boolean, onChange: (Boolean) -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(enabled = enabled) { onChange(!checked) },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Checkbox(checked = checked, onCheckedChange = onChange, enabled = enabled)
        Text(label, style = MaterialTheme.typography.bodyMedium)
    }
}
