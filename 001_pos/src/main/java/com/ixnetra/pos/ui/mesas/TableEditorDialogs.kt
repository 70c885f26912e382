/*
 * Two Compose dialogs for adding and editing a floor-plan table share two private chip-row pickers
 * for shape and rotation. Each dialog keeps its form in remembered state, seeded from
 * suggestedNumber or from the given table. On submit it passes a request body to the caller's
 * callback. The caller owns busy and error: busy disables the inputs and blocks dismissal, and
 * error is shown under the form. The edit dialog sends only the fields that changed, and deletion
 * needs a second, inline confirmation.
 */
package com.ixnetra.pos.ui.mesas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.ixnetra.pos.core.model.CreateTableBody
import com.ixnetra.pos.core.model.TableInfo
import com.ixnetra.pos.core.model.UpdateTableBody
import com.ixnetra.pos.designsystem.components.IxnetraDialog
import com.ixnetra.pos.designsystem.components.IxnetraPillTextField
import com.ixnetra.pos.designsystem.components.ChoiceChip
import com.ixnetra.pos.designsystem.components.PrimaryButton
import com.ixnetra.pos.designsystem.theme.IxnetraTheme

/**
 * Shows one chip for each entry of TABLE_SHAPES, using shapeLabel for the text. The chip whose raw
 * value equals selected is highlighted, and tapping a chip reports that raw value, not its label.
 */
@Composable
private fun ShapeRow(selected: String, onSelect: (String) -> Unit) {
    Text("Forma", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
    Spacer(Modifier.height(IxnetraTheme.spacing.xs))
    Row(horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm), verticalAlignment = Alignment.Top) {
        TABLE_SHAPES.forEach { s -> ChoiceChip(shapeLabel(s), selected == s, onClick = { onSelect(s) }) }
    }
}

@Composable
private fun RotationRow(selected: Int, onSelect: (Int) -> Unit) {
    Text("Rotación", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
    Spacer(Modifier.height(IxnetraTheme.spacing.xs))
    Row(horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm), verticalAlignment = Alignment.Top) {
        // Each chip is labelled with the value followed by a degree sign, so a value of 90 reads
        // "90°".
        TABLE_ROTATIONS.forEach { r -> ChoiceChip("$r°", selected == r, onClick = { onSelect(r) }) }
    }
}

@Composable
fun CreateTableDialog(
    suggestedNumber: String,
    busy: Boolean,
    error: String?,
    onCreate: (CreateTableBody) -> Unit,
    onDismiss: () -> Unit,
) {
    // remember has no key, so this value is set only on first composition. If suggestedNumber
    // changes while the dialog is open, the typed text stays as it is.
    var number by remember { mutableStateOf(suggestedNumber) }
    // Capacity is kept as text so the field can be empty while the user types. It is turned into
    // an Int only when enabling the button and when building the body.
    var capacity by remember { mutableStateOf("4") }
    var shape by remember { mutableStateOf("SQUARE") }
    var rotation by remember { mutableStateOf(0) }
    // Dismissal is blocked while busy, so the dialog stays open until the request in flight
    // finishes. The create button needs a non-blank number and a capacity that parses to at least
    // 1, so an empty field or "0" disables it.
    IxnetraDialog(
        title = "Nueva mesa",
        onDismiss = onDismiss, dismissEnabled = !busy,
        actions = {
            val enabled = number.isNotBlank() && (capacity.toIntOrNull() ?: 0) >= 1 && !busy
            PrimaryButton("Crear mesa", onClick = { onCreate(CreateTableBody(number.trim(), capacity.toIntOrNull() ?: 4, shape, rotation)) }, enabled = enabled, loading = busy, fullWidth = true)
        },
        content = {
            Row(horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.md), verticalAlignment = Alignment.Top) {
                IxnetraPillTextField(number, { number = it }, "Número", modifier = Modifier.weight(1f), enabled = !busy)
                // Keeps only digits and cuts the text to two characters, so capacity is limited to
                // 0–99. For example, pasting "1a23" gives "12".
                IxnetraPillTextField(capacity, { capacity = it.filter(Char::isDigit).take(2) }, "Personas", modifier = Modifier.weight(1f), enabled = !busy)
            }
            Spacer(Modifier.height(IxnetraTheme.spacing.lg))
            ShapeRow(shape) { shape = it }
            Spacer(Modifier.height(IxnetraTheme.spacing.md))
            RotationRow(rotation) { rotation = it }
            Spacer(Modifier.height(IxnetraTheme.spacing.md))
            Text("Se coloca donde tocaste el plano — puedes arrastrarla después.", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            if (error != null) { Spacer(Modifier.height(IxnetraTheme.spacing.sm)); Text(error, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error) }
        },
    )
}

@Composable
fun EditTableDialog(
    table: TableInfo,
    busy: Boolean,
    error: String?,
    onSave: (UpdateTableBody) -> Unit,
    onDelete: () -> Unit,
    onDismiss: () -> Unit,
) {
    var number by remember { mutableStateOf(table.number) }
    // A null capacity shows as 4. Because the save step compares against table.capacity, an
    // untouched "4" is then sent as 4, since 4 is not equal to null. The same happens for shape
    // and rotation on the next lines when the table has null values.
    var capacity by remember { mutableStateOf((table.capacity ?: 4).toString()) }
    var shape by remember { mutableStateOf(table.shape ?: "SQUARE") }
    var rotation by remember { mutableStateOf(table.rotation ?: 0) }
    // Switches the delete area between the single "Borrar mesa" button and the confirmation
    // message with its two buttons.
    var confirmDelete by remember { mutableStateOf(false) }

    // Save needs only a non-blank number. An empty capacity gives null from toIntOrNull, so it is
    // left out. The number is trimmed before it is compared, so " 5 " on table "5" sends no
    // number.
    IxnetraDialog(
        title = "Editar mesa ${table.number}",
        onDismiss = onDismiss, dismissEnabled = !busy,
        actions = {
            val enabled = number.isNotBlank() && !busy
            // Only fields that differ from the current table are sent
            PrimaryButton("Guardar", onClick = {
                onSave(UpdateTableBody(
                    number = number.trim().takeIf { it != table.number && it.isNotBlank() },
                    capacity = capacity.toIntOrNull()?.takeIf { it != table.capacity },
                    shape = shape.takeIf { it != table.shape },
                    rotation = rotation.takeIf { it != table.rotation },
                ))
            }, enabled = enabled, loading = busy, fullWidth = true)
        },
        content = {
            Row(horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.md), verticalAlignment = Alignment.Top) {
                IxnetraPillTextField(number, { number = it }, "Número", modifier = Modifier.weight(1f), enabled = !busy)
                IxnetraPillTextField(capacity, { capacity = it.filter(Char::isDigit).take(2) }, "Personas", modifier = Modifier.weight(1f), enabled = !busy)
            }
            Spacer(Modifier.height(IxnetraTheme.spacing.lg))
            ShapeRow(shape) { shape = it }
            Spacer(Modifier.height(IxnetraTheme.spacing.md))
            RotationRow(rotation) { rotation = it }
            Spacer(Modifier.height(IxnetraTheme.spacing.md))
            if (!confirmDelete) {
                // Only opens the confirmation step; nothing is deleted from this button.
                TextButton(onClick = { confirmDelete = true }, enabled = !busy, modifier = Modifier.fillMaxWidth()) {
                    Text("Borrar mesa", color = MaterialTheme.colorScheme.error)
                }
            } else {
                // For a table whose status is OCCUPIED, a refusal is shown in place of the
                // question.
                Text(
                    if (table.status == "OCCUPIED") "No se puede borrar una mesa ocupada." else "¿Seguro? Esto elimina la mesa.",
                    style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error,
                )
                Spacer(Modifier.height(IxnetraTheme.spacing.xs))
                Row(horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.md), verticalAlignment = Alignment.Top) {
                    // The confirm button is disabled for OCCUPIED tables and while busy. When
                    // pressed, it calls onDelete directly and leaves confirmDelete set.
                    OutlinedButton(onClick = onDelete, enabled = table.status != "OCCUPIED" && !busy, modifier = Modifier.weight(1f), shape = RoundedCornerShape(IxnetraTheme.cornerRadius.button)) { Text("Sí, borrar") }
                    // Cancel only goes back to the single delete button; the edited fields above
                    // keep their values.
                    OutlinedButton(onClick = { confirmDelete = false }, enabled = !busy, modifier = Modifier.weight(1f), shape = RoundedCornerShape(IxnetraTheme.cornerRadius.button)) { Text("Cancelar") }
                }
            }
            if (error != null) { Spacer(Modifier.height(IxnetraTheme.spacing.sm)); Text(error, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error) }
        },
    )
}
