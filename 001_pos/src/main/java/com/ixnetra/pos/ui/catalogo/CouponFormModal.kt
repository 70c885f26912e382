/*
 * Renders a full-screen form for creating or editing a coupon, holding every field as local
 * Compose state seeded from CouponFormData. Edits stay local until the primary action runs
 * validateCouponForm on the trimmed code and the selected discount id. A non-null message from it
 * is shown in the banner; otherwise a new CouponFormData, with a normalized code and trimmed
 * dates, goes to onSave. While busy is true, every input, the switch, the delete button and the
 * primary action are disabled. SectionCard and LimitFieldLabel supply the layout for each labelled
 * block.
 */
package com.ixnetra.pos.ui.catalogo

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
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
import androidx.compose.ui.unit.sp
import com.ixnetra.pos.core.model.Discount
import com.ixnetra.pos.designsystem.components.IxnetraDropdownField
import com.ixnetra.pos.designsystem.components.IxnetraFullScreenModal
import com.ixnetra.pos.designsystem.components.IxnetraPillTextField
import com.ixnetra.pos.designsystem.theme.IxnetraTheme

/** Full-screen create/edit coupon form. Discount selector, limits,
 * validity dates, active switch. */
@Composable
fun CouponFormModal(
    initial: CouponFormData,
    discounts: List<Discount>,
    busy: Boolean,
    error: String?,
    onSave: (CouponFormData) -> Unit,
    onDelete: (() -> Unit)?,
    onDismiss: () -> Unit,
) {
    // A non-null id means an existing coupon; this flag picks the title, the button text and
    // whether the delete button can appear.
    val isEditing = initial.id != null

    // Every field state is keyed on initial.id, so passing a coupon with a different id resets all
    // fields to its values. Passing the same id with changed fields keeps what the user typed and
    // ignores the new values.
    var code by remember(initial.id) { mutableStateOf(initial.code) }
    var discountId by remember(initial.id) { mutableStateOf(initial.discountId) }
    var maxUsesText by remember(initial.id) { mutableStateOf(initial.maxUsesText) }
    var maxUsesPerCustomerText by remember(initial.id) { mutableStateOf(initial.maxUsesPerCustomerText) }
    var minPurchaseText by remember(initial.id) { mutableStateOf(initial.minPurchaseText) }
    var validFrom by remember(initial.id) { mutableStateOf(initial.validFrom) }
    var validUntil by remember(initial.id) { mutableStateOf(initial.validUntil) }
    var active by remember(initial.id) { mutableStateOf(initial.active) }
    // Holds only the local validation message, separate from the caller's error, and is reset
    // together with the fields when the id changes.
    var fieldError by remember(initial.id) { mutableStateOf<String?>(null) }

    // Inside this function sp names the spacing tokens, not the sp text unit used in SectionCard.
    val sp = IxnetraTheme.spacing

    IxnetraFullScreenModal(
        title = if (isEditing) "Editar cupón" else "Nuevo cupón",
        onDismiss = onDismiss,
        primaryActionText = if (isEditing) "Guardar" else "Crear",
        onPrimaryAction = {
            val err = validateCouponForm(code.trim(), discountId)
            if (err != null) {
                // On a validation failure nothing is sent to onSave and all typed values stay in
                // place for correction.
                fieldError = err
            } else {
                // Clearing the local message lets the caller's error show again, because the
                // banner prefers fieldError over error.
                fieldError = null
                // The code is trimmed and then uppercased, so " save10 " is saved as "SAVE10". The
                // three limit texts are forwarded exactly as typed, without trimming or parsing,
                // and only the code and discount id are checked before saving.
                onSave(
                    CouponFormData(
                        id = initial.id,
                        code = code.trim().uppercase(),
                        discountId = discountId,
                        maxUsesText = maxUsesText,
                        maxUsesPerCustomerText = maxUsesPerCustomerText,
                        minPurchaseText = minPurchaseText,
                        validFrom = validFrom.trim(),
                        validUntil = validUntil.trim(),
                        active = active,
                    ),
                )
            }
        },
        primaryActionEnabled = !busy,
    ) {
        // TopCenter alignment keeps the column centred when the screen is wider than its 640dp
        // cap.
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
            Column(
                modifier = Modifier
                    .widthIn(max = 640.dp)
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(sp.lg),
                verticalArrangement = Arrangement.spacedBy(sp.lg),
            ) {
                // Error banner
                val displayError = fieldError ?: error
                // When both messages are set, only the local validation message is shown.
                if (displayError != null) {
                    Surface(
                        shape = RoundedCornerShape(IxnetraTheme.cornerRadius.lg),
                        color = MaterialTheme.colorScheme.errorContainer,
                    ) {
                        Text(
                            text = displayError,
                            modifier = Modifier.padding(sp.md),
                            color = MaterialTheme.colorScheme.onErrorContainer,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                }

                // ── Section 1: Código ──
                SectionCard("CÓDIGO") {
                    // Uppercasing on every keystroke keeps the displayed code matching the saved
                    // form; surrounding spaces are removed only at save time.
                    IxnetraPillTextField(
                        value = code,
                        onValueChange = { code = it.uppercase() },
                        label = "Código del cupón",
                        enabled = !busy,
                    )
                }

                // ── Section 2: Descuento ──
                SectionCard("DESCUENTO") {
                    // selected is null when discountId is null or matches no entry in discounts;
                    // the dropdown then shows no selection.
                    val selected = discounts.firstOrNull { it.id == discountId }
                    // A discount with a null name is listed as "Descuento".
                    IxnetraDropdownField(
                        selected = selected,
                        options = discounts,
                        onSelected = { discountId = it.id },
                        textProvider = { it.name ?: "Descuento" },
                        label = "Selecciona un descuento",
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !busy,
                    )
                    // With no discounts, the dropdown has no options, so this hint tells the user
                    // where to create one first.
                    if (discounts.isEmpty()) {
                        Spacer(Modifier.height(sp.sm))
                        Text(
                            "No hay descuentos — crea uno primero en la sección Descuentos",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }

                // ── Section 3: Límites ──
                SectionCard("LÍMITES") {
                    // Each limit field gets a separate caption above it from LimitFieldLabel, in
                    // addition to the field's own label.
                    LimitFieldLabel("Usos totales máximos")
                    IxnetraPillTextField(
                        value = maxUsesText,
                        onValueChange = { maxUsesText = it },
                        label = "Usos totales máximos (opcional)",
                        enabled = !busy,
                        keyboardType = KeyboardType.Number,
                    )
                    Spacer(Modifier.height(sp.md))
                    LimitFieldLabel("Usos por cliente")
                    IxnetraPillTextField(
                        value = maxUsesPerCustomerText,
                        onValueChange = { maxUsesPerCustomerText = it },
                        label = "Usos por cliente (opcional)",
                        enabled = !busy,
                        keyboardType = KeyboardType.Number,
                    )
                    Spacer(Modifier.height(sp.md))
                    LimitFieldLabel("Compra mínima")
                    // Minimum purchase asks for a Decimal keyboard because it is an amount, while
                    // the two use counts above ask for Number.
                    IxnetraPillTextField(
                        value = minPurchaseText,
                        onValueChange = { minPurchaseText = it },
                        label = "Compra mínima (opcional)",
                        enabled = !busy,
                        keyboardType = KeyboardType.Decimal,
                    )
                }

                // ── Section 4: Vigencia ──
                SectionCard("VIGENCIA") {
                    // The dates are free text whose YYYY-MM-DD format appears only in the label.
                    // This form only trims them at save time and does not check the format.
                    IxnetraPillTextField(
                        value = validFrom,
                        onValueChange = { validFrom = it },
                        label = "Válido desde (YYYY-MM-DD, opcional)",
                        enabled = !busy,
                    )
                    Spacer(Modifier.height(sp.md))
                    IxnetraPillTextField(
                        value = validUntil,
                        onValueChange = { validUntil = it },
                        label = "Válido hasta (YYYY-MM-DD, opcional)",
                        enabled = !busy,
                    )
                }

                // ── Section 5: Estado ──
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(IxnetraTheme.cornerRadius.md),
                    color = MaterialTheme.colorScheme.surface,
                    border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
                ) {
                    // SpaceBetween places the label at the left edge and the switch at the right
                    // edge.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(sp.lg),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            "Activo",
                            color = MaterialTheme.colorScheme.onSurface,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        // Toggling changes only the local active state, which reaches the caller
                        // only when the primary action saves.
                        Switch(
                            checked = active,
                            onCheckedChange = { active = it },
                            enabled = !busy,
                        )
                    }
                }

                // ── Section 6: Danger zone ──
                if (isEditing && onDelete != null) {
                    // onDelete is called directly, with no validation or confirmation step in this
                    // form.
                    TextButton(
                        onClick = onDelete,
                        enabled = !busy,
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Text(
                            "Eliminar cupón",
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                }

                // Adds extra bottom room after the last element, on top of the column's padding.
                Spacer(Modifier.height(sp.lg))
            }
        }
    }
}

/**
 * Draws a small muted caption followed by an xs gap, placed above a limit field inside a
 * SectionCard.
 */
@Composable
private fun LimitFieldLabel(text: String) {
    Text(
        text,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.labelMedium,
    )
    Spacer(Modifier.height(IxnetraTheme.spacing.xs))
}

// ── Section card ──

@Composable
private fun SectionCard(
    title: String,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Shows a small title above a full-width bordered surface, and runs the caller's content
    // inside that surface with lg padding.
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Extra letter spacing sets the uppercase section titles apart from field labels.
        Text(
            title,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
            letterSpacing = 0.8.sp,
        )
        Spacer(Modifier.height(IxnetraTheme.spacing.sm))
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(IxnetraTheme.cornerRadius.md),
            color = MaterialTheme.colorScheme.surface,
            border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
        ) {
            Column(modifier = Modifier.padding(IxnetraTheme.spacing.lg)) {
                // The content runs in a plain Column with no spacing arrangement, so callers
                // insert their own Spacers between children, as the limit and date sections do.
                content()
            }
        }
    }
}
