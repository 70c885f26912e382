/*
 * Compose building blocks for editing a floor plan: a toolbar that picks which element type to
 * create, two dialogs, two handle visuals and a helper that builds a creation request. Neither
 * dialog saves anything itself; each keeps its edits in local remembered state and hands the
 * result back through callbacks (onConfirm, onSave, onDelete). A busy flag from the caller
 * disables inputs and dismissal while a request runs, and a non-null error string is shown at the
 * bottom. The default sizes used by the edit dialog and by pointElementBody come from the same
 * defaultElementSize lookup.
 */
package com.ixnetra.pos.ui.mesas

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ixnetra.pos.core.model.CreateFloorElementBody
import com.ixnetra.pos.core.model.FloorElementInfo
import com.ixnetra.pos.core.model.UpdateFloorElementBody
import com.ixnetra.pos.designsystem.components.IxnetraDialog
import com.ixnetra.pos.designsystem.components.IxnetraPillTextField
import com.ixnetra.pos.designsystem.components.ChoiceChip
import com.ixnetra.pos.designsystem.components.PrimaryButton
import com.ixnetra.pos.designsystem.theme.IxnetraTheme
import com.ixnetra.pos.ui.checkout.parseHexColor

/**
 * Componentes del editor de elementos del plano.
 *
 * - ElementToolbar: barra con el modo mover y los tipos de elemento a crear.
 * - LabelTextDialog: pide el texto al crear un LABEL.
 * - EditElementDialog: edición de texto, color, tamaño/rotación y borrado.
 * - ElementHandle / ResizeHandle: manijas para mover y redimensionar.
 */

@Composable
internal fun ElementToolbar(
    creationType: String?,
    onSelect: (String?) -> Unit,
) {
    // A null creationType means move mode; any other value names the type the next placement will
    // create.
    Row(horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm)) {
        // The move chip is active exactly when creationType is null, and tapping it reports null
        // back to the caller.
        ToolChip(
            label = "✥ Mover",
            active = creationType == null,
            onClick = { onSelect(null) },
        )
        // The list order is the display order. A creationType that is not in this list leaves
        // every chip, including the move chip, inactive.
        listOf("TABLE", "WALL", "BAR_COUNTER", "SERVICE_AREA", "DOOR", "LABEL").forEach { type ->
            ToolChip(
                label = "+ ${elementTypeLabel(type)}",
                active = creationType == type,
                onClick = { onSelect(type) },
            )
        }
    }
}

@Composable
private fun ToolChip(
    label: String,
    active: Boolean,
    onClick: () -> Unit,
) {
    // RoundedCornerShape(50) is a percentage, so the chip is a pill at any size. The active flag
    // switches the background and border to primary and the text to onPrimary and SemiBold.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(if (active) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surface)
            .border(
                1.dp,
                if (active) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outlineVariant,
                RoundedCornerShape(50),
            )
            .clickable(onClick = onClick)
            .padding(horizontal = IxnetraTheme.spacing.md, vertical = IxnetraTheme.spacing.xs),
    ) {
        Text(
            label,
            color = if (active) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.labelMedium,
            fontWeight = if (active) FontWeight.SemiBold else FontWeight.Normal,
        )
    }
}

/** Manija circular (mover). */
@Composable
internal fun ElementHandle(modifier: Modifier, onClick: () -> Unit) {
    // The caller's modifier comes first, so its position or offset applies before the fixed 32 dp
    // size. Shadow is drawn before clip so that it is not cut off by the circle.
    Box(
        modifier = modifier
            .size(32.dp)
            .shadow(2.dp, CircleShape)
            .clip(CircleShape)
            .background(MaterialTheme.colorScheme.surface)
            .border(2.dp, MaterialTheme.colorScheme.primary, CircleShape)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) { Text("✥", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelSmall) }
}

/** Manija cuadrada (redimensionar). */
@Composable
internal fun ResizeHandle(modifier: Modifier) {
    // Unlike ElementHandle, this handle has no click or drag handling of its own, so any resize
    // gesture must arrive through the modifier the caller passes in.
    Box(
        modifier = modifier
            .size(32.dp)
            .shadow(2.dp, RoundedCornerShape(4.dp))
            .clip(RoundedCornerShape(4.dp))
            .background(MaterialTheme.colorScheme.surface)
            .border(2.dp, MaterialTheme.colorScheme.primary, RoundedCornerShape(4.dp)),
        contentAlignment = Alignment.Center,
    ) { Text("⤡", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelSmall) }
}

/** Pide el texto al crear un LABEL decorativo. */
@Composable
internal fun LabelTextDialog(
    busy: Boolean,
    error: String?,
    onConfirm: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // The text is remembered without keys, so it starts empty each time the dialog enters
    // composition and survives recompositions while it stays open.
    var text by remember { mutableStateOf("") }
    // Create stays unavailable while the text is blank or busy, and it sends the trimmed text, so
    // "  Terraza " reaches onConfirm as "Terraza". Dismissal is blocked while busy.
    IxnetraDialog(
        title = "Nueva etiqueta",
        onDismiss = onDismiss,
        dismissEnabled = !busy,
        actions = {
            PrimaryButton(
                "Crear",
                { onConfirm(text.trim()) },
                Modifier,
                text.isNotBlank() && !busy,
                busy,
                true,
            )
        },
    ) {
        IxnetraPillTextField(
            value = text,
            onValueChange = { text = it },
            placeholder = "Texto (ej. Terraza, Cocina, Baños)",
            enabled = !busy,
        )
        // The spacer and message appear only when the caller passes an error.
        error?.let {
            Spacer(Modifier.height(IxnetraTheme.spacing.sm))
            Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * Diálogo de edición de un elemento existente: texto (etiquetas), color, tamaño
 * y rotación (rectangulares), y borrado con confirmación.
 */
@Composable
internal fun EditElementDialog(
    element: FloorElementInfo,
    busy: Boolean,
    error: String?,
    onSave: (UpdateFloorElementBody) -> Unit,
    onDelete: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Only these three types get width, height and rotation controls. TABLE, WALL and LABEL edit
    // just color, plus text for LABEL.
    val isRect = element.type in setOf("BAR_COUNTER", "SERVICE_AREA", "DOOR")
    // These initial values are read once from element. Because remember has no key, a different
    // element passed while the dialog stays composed keeps showing the old values.
    var label by remember { mutableStateOf(element.label ?: "") }
    var color by remember { mutableStateOf(element.color) }
    // Fallback chain: stored width, then the type's default width, then 0.1. For example, an
    // element with null width and no default for its type starts at 0.1.
    var width by remember { mutableStateOf(element.width ?: defaultElementSize(element.type)?.first ?: 0.1) }
    var height by remember { mutableStateOf(element.height ?: defaultElementSize(element.type)?.second ?: 0.06) }
    var rotation by remember { mutableStateOf(element.rotation ?: 0) }
    var confirmDelete by remember { mutableStateOf(false) }

    // The title reuses the type's display label in lowercase.
    IxnetraDialog(
        title = "Editar ${elementTypeLabel(element.type).lowercase()}",
        onDismiss = onDismiss,
        dismissEnabled = !busy,
        actions = {
            PrimaryButton(
                "Guardar",
                {
                    // Size and rotation are sent only for rectangular types, and null otherwise.
                    // The label is sent only for LABEL, trimmed, with blank text turned into null,
                    // so "   " is saved as null. Color is always sent as the current selection.
                    // Save itself does no validation and is gated only by busy.
                    onSave(
                        UpdateFloorElementBody(
                            width = if (isRect) width else null,
                            height = if (isRect) height else null,
                            rotation = if (isRect) rotation else null,
                            label = if (element.type == "LABEL") label.trim().ifBlank { null } else null,
                            color = color,
                        ),
                    )
                },
                Modifier,
                !busy,
                busy,
                true,
            )
        },
    ) {
        // The text field is shown only for LABEL elements, matching the label rule in onSave.
        if (element.type == "LABEL") {
            IxnetraPillTextField(
                value = label,
                onValueChange = { label = it },
                placeholder = "Texto",
                enabled = !busy,
            )
            Spacer(Modifier.height(IxnetraTheme.spacing.md))
        }
        Text("Color", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
        Spacer(Modifier.height(IxnetraTheme.spacing.xs))
        Row(horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.xxs)) {
            // Each swatch is a hex string from ELEMENT_COLORS, drawn gray if parseHexColor returns
            // null. The highlight compares the stored string with the hex exactly, so a stored
            // color written differently matches no swatch.
            ELEMENT_COLORS.forEach { hex ->
                val swatch = parseHexColor(hex) ?: Color.Gray
                Box(
                    modifier = Modifier
                        .minimumInteractiveComponentSize()
                        .size(32.dp)
                        .clip(CircleShape)
                        .background(swatch)
                        .border(
                            if (color == hex) 3.dp else 1.dp,
                            if (color == hex) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outlineVariant,
                            CircleShape,
                        )
                        .clickable(enabled = !busy) { color = hex },
                )
            }
        }
        if (isRect) {
            Spacer(Modifier.height(IxnetraTheme.spacing.md))
            // Width and height are fractions, shown as percentages by SizeRow.
            SizeRow("Ancho", width) { width = it }
            Spacer(Modifier.height(IxnetraTheme.spacing.xs))
            SizeRow("Alto", height) { height = it }
            Spacer(Modifier.height(IxnetraTheme.spacing.xs))
            Text("Rotación", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
            Spacer(Modifier.height(IxnetraTheme.spacing.xs))
            Row(horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm)) {
                // If the stored rotation is not one of TABLE_ROTATIONS, no chip is selected until
                // the user picks one.
                TABLE_ROTATIONS.forEach { r ->
                    ChoiceChip(
                        text = "$r°",
                        selected = rotation == r,
                        onClick = { rotation = r },
                    )
                }
            }
        }
        Spacer(Modifier.height(IxnetraTheme.spacing.md))
        // Deleting takes two steps. The text button only sets confirmDelete, onDelete is reachable
        // only from this confirmation row, and Cancel returns to the single button.
        if (confirmDelete) {
            Text(
                "¿Seguro? Esto lo elimina del plano.",
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
            )
            Spacer(Modifier.height(IxnetraTheme.spacing.xs))
            Row(horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.md)) {
                OutlinedButton(
                    onClick = onDelete,
                    modifier = Modifier.weight(1f),
                    enabled = !busy,
                    shape = RoundedCornerShape(IxnetraTheme.cornerRadius.button),
                ) { Text("Eliminar", color = MaterialTheme.colorScheme.error) }
                OutlinedButton(
                    onClick = { confirmDelete = false },
                    modifier = Modifier.weight(1f),
                    enabled = !busy,
                    shape = RoundedCornerShape(IxnetraTheme.cornerRadius.button),
                ) { Text("Cancelar") }
            }
        } else {
            TextButton(
                onClick = { confirmDelete = true },
                modifier = Modifier.fillMaxWidth(),
                enabled = !busy,
            ) {
                Text("Eliminar ${elementTypeLabel(element.type).lowercase()}", color = MaterialTheme.colorScheme.error)
            }
        }
        // The error is shown last, below the delete controls.
        error?.let {
            Spacer(Modifier.height(IxnetraTheme.spacing.sm))
            Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
        }
    }
}

@Composable
private fun SizeRow(label: String, value: Double, onChange: (Double) -> Unit) {
    // The value is a fraction shown as a truncated percentage, so 0.12 is displayed as 12%.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
            "$label: ${(value * 100).toInt()}%",
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodyMedium,
        )
        // Each step is 0.02 and is clamped at 0.05. For example, 0.06 minus 0.02 gives 0.04, which
        // becomes 0.05.
        OutlinedButton(onClick = { onChange((value - 0.02).coerceAtLeast(0.05)) }, shape = RoundedCornerShape(IxnetraTheme.cornerRadius.button)) {
            Text("−")
        }
        Spacer(Modifier.size(IxnetraTheme.spacing.sm))
        // The upper clamp is 0.8, so 0.79 plus 0.02 is stored as 0.8.
        OutlinedButton(onClick = { onChange((value + 0.02).coerceAtMost(0.8)) }, shape = RoundedCornerShape(IxnetraTheme.cornerRadius.button)) {
            Text("+")
        }
    }
}

/** Body de creación de un elemento puntual con tamaño por defecto. */
internal fun pointElementBody(type: String, x: Double, y: Double, label: String? = null): CreateFloorElementBody {
    // When the type has no default size, width and height stay null in the request body. Position
    // is passed through unchanged and the label defaults to null.
    val size = defaultElementSize(type)
    return CreateFloorElementBody(type = type, positionX = x, positionY = y, width = size?.first, height = size?.second, label = label)
}
