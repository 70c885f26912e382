/*
 * Renders a full-screen form for creating or editing a menu category, and reports the result
 * through callbacks without persisting anything itself. The name, description and color state
 * starts from `existing` and resets whenever its id changes. The primary action trims these values
 * and passes them to `onSave`. While `busy` is true, every input and the primary action are
 * disabled. A non-null `error` appears in a block above the fields. The color picker is a fixed
 * private list laid out in rows, and deletion is offered only in edit mode.
 */
package com.ixnetra.pos.ui.catalogo

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ixnetra.pos.core.model.MenuCategory
import com.ixnetra.pos.designsystem.components.IxnetraFullScreenModal
import com.ixnetra.pos.designsystem.components.IxnetraPillTextField
import com.ixnetra.pos.designsystem.theme.IxnetraTheme
import com.ixnetra.pos.ui.checkout.parseHexColor

/**
 * Modal a pantalla completa para crear o editar una categoría, sobre el shell
 * [IxnetraFullScreenModal].
 *
 * Campos: NAME obligatorio, DESCRIPTION opcional (se manda null si queda vacía) en un
 * [IxnetraPillTextField] justo debajo del NAME, y paleta de color (12 swatches).
 * En edición, si hay [onDelete], se muestra el botón de eliminar.
 */
@Composable
fun CategoryFormModal(
    existing: MenuCategory?,
    busy: Boolean,
    error: String?,
    onSave: (name: String, description: String?, color: String?) -> Unit,
    onDelete: (() -> Unit)?,
    onDismiss: () -> Unit,
) {
    // The state is keyed on `existing?.id`, so opening a different category, or switching from
    // create (key null) to edit, reinitialises the fields. A recomposition with a changed object
    // but the same id keeps what the user has typed.
    var name by remember(existing?.id) { mutableStateOf(existing?.name ?: "") }
    var description by remember(existing?.id) { mutableStateOf(existing?.description ?: "") }
    // This holds the raw string from the stored category. A swatch shows as selected only if that
    // string exactly equals one of the palette entries. The stored value is still sent to `onSave`
    // until the user taps a swatch.
    var selectedColor by remember(existing?.id) { mutableStateOf(existing?.color) }
    val isEdit = existing != null
    // Save is enabled only when the name has a non-whitespace character and no operation is
    // running, so a name of "   " keeps it disabled. On save, "  Bebidas " is sent as "Bebidas",
    // and a description of "  " becomes null.
    IxnetraFullScreenModal(
        title = if (isEdit) "Editar categoría" else "Nueva categoría",
        onDismiss = onDismiss,
        primaryActionText = if (isEdit) "Guardar" else "Crear",
        onPrimaryAction = {
            val normalizedDescription = description.trim().ifBlank { null }
            onSave(name.trim(), normalizedDescription, selectedColor)
        },
        primaryActionEnabled = name.isNotBlank() && !busy,
    ) {
        // `verticalScroll` comes before `padding`, so the padding sits inside the scrollable
        // content and scrolls with it.
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(IxnetraTheme.spacing.lg),
            verticalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.lg),
        ) {
            // The error block is independent of `busy`, so a message can stay visible while a
            // retry is running.
            error?.let {
                Surface(
                    color = MaterialTheme.colorScheme.errorContainer,
                    shape = RoundedCornerShape(IxnetraTheme.cornerRadius.lg),
                ) {
                    Text(
                        it,
                        Modifier.padding(IxnetraTheme.spacing.md),
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onErrorContainer,
                    )
                }
            }
            IxnetraPillTextField(
                value = name,
                onValueChange = { name = it },
                placeholder = "Nombre de la categoría",
                enabled = !busy,
            )
            IxnetraPillTextField(
                value = description,
                onValueChange = { description = it },
                placeholder = "Descripción (opcional)",
                enabled = !busy,
            )

            // ── Color de categoría ──
            Column(verticalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm)) {
                Text(
                    "COLOR",
                    style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.SemiBold),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // With the 12 palette entries, `chunked(6)` yields two full rows of six. A palette
                // of 14 would produce a third row holding only two.
                val swatchRows = categorySwatches.chunked(6)
                Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm)) {
                    swatchRows.forEach { rowColors ->
                        Row(
                            Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm),
                        ) {
                            // If `parseHexColor` yields null for an entry, the swatch is still
                            // drawn and clickable, in the theme's `outlineVariant` color.
                            rowColors.forEach { hex ->
                                val swatchColor = parseHexColor(hex) ?: MaterialTheme.colorScheme.outlineVariant
                                // Selection uses plain string equality against the hex entry, so
                                // at most one swatch can be marked at a time.
                                val isSelected = selectedColor == hex
                                Box(
                                    Modifier
                                        .size(40.dp)
                                        .background(swatchColor, CircleShape)
                                        .clickable(enabled = !busy) {
                                            // Tocar el swatch ya seleccionado lo deselecciona
                                            // (el color se guarda como null).
                                            selectedColor = if (isSelected) null else hex
                                        },
                                    contentAlignment = Alignment.Center,
                                ) {
                                    // Only the selected swatch gets the white check icon. Its
                                    // `contentDescription` is the only per-swatch label given to
                                    // accessibility services.
                                    if (isSelected) {
                                        Icon(
                                            Icons.Filled.Check,
                                            contentDescription = "Seleccionado",
                                            modifier = Modifier.size(20.dp),
                                            tint = Color.White,
                                        )
                                    }
                                }
                            }
                            // This pads a short last row with empty 40dp boxes so its swatches
                            // line up with the columns above. For full rows, `repeat(0)` adds
                            // nothing.
                            repeat(6 - rowColors.size) { Spacer(Modifier.size(40.dp)) }
                        }
                    }
                }
            }

            // In create mode `existing` is null, so the delete button stays hidden even if an
            // `onDelete` callback is passed.
            if (isEdit && onDelete != null) {
                // This spacer is added on top of the column's `spacedBy` gap, which sets the
                // delete button further apart from the palette.
                Spacer(Modifier.height(IxnetraTheme.spacing.sm))
                TextButton(
                    onClick = onDelete,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !busy,
                ) { Text("Eliminar categoría") }
            }
        }
    }
}

// Paleta fija de 12 swatches, mostrada en filas de 6; sin campo hex libre.
private val categorySwatches = listOf(
    "#6B7280", "#EF4444", "#F97316", "#EAB308",
    "#22C55E", "#10B981", "#06B6D4", "#3B82F6",
    "#6366F1", "#8B5CF6", "#D946EF", "#EC4899",
)
