package com.ixnetra.pos.ui.checkout

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import com.ixnetra.pos.designsystem.components.IxnetraDialog
import com.ixnetra.pos.designsystem.components.IxnetraPillTextField
import com.ixnetra.pos.designsystem.theme.IxnetraTheme

@Composable
private fun CounterDiscountDialog(
    onApply: (type: String, value: Double, reason: String?) -> Unit,
    onApplyCoupon: (code: String) -> Unit,
    onDismiss: () -> Unit,
) {
    // Saveable state keeps the mode and every typed field across recreation, and switching modes
    // keeps the text of the hidden fields.
    val mode = rememberSaveable { mutableStateOf(DiscMode.PERCENT) }
    val valueText = rememberSaveable { mutableStateOf("") }
    val reason = rememberSaveable { mutableStateOf("") }
    val coupon = rememberSaveable { mutableStateOf("") }
    val value = valueText.value.toDoubleOrNull()
    // Percent must be in (0, 100], and an amount only needs to be positive. "0" or "abc" fails,
    // and "150" passes only as an amount. Coupon mode enables Aplicar without checking the code.
    val valid = (mode.value == DiscMode.COUPON) ||
        (value != null && value > 0 && (mode.value != DiscMode.PERCENT || value <= 100))
    IxnetraDialog(
        title = "Descuento de la orden",
        onDismiss = onDismiss,
        confirmButton = {
            TextButton(
                onClick = {
                    if (mode.value == DiscMode.COUPON) {
                        // Surrounding spaces are stripped from the coupon code before it is
                        // applied.
                        onApplyCoupon(coupon.value.trim())
                    } else if (value != null) {
                        // AMOUNT maps to "FIXED_AMOUNT", and a blank reason is sent as null.
                        onApply(
                            if (mode.value == DiscMode.PERCENT) "PERCENTAGE" else "FIXED_AMOUNT",
                            value,
                            reason.value.takeIf { it.isNotBlank() },
                        )
                    }
                    onDismiss()
                },
                enabled = valid,
            ) { Text("Aplicar") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancelar") } },
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm),
        ) {
            FilterChip(
                selected = mode.value == DiscMode.PERCENT,
                onClick = { mode.value = DiscMode.PERCENT },
                label = { Text("%") },
            )
            FilterChip(
                selected = mode.value == DiscMode.AMOUNT,
                onClick = { mode.value = DiscMode.AMOUNT },
                label = { Text("Monto") },
            )
            FilterChip(
                selected = mode.value == DiscMode.COUPON,
                onClick = { mode.value = DiscMode.COUPON },
                label = { Text("Cupón") },
            )
        }
        Spacer(Modifier.height(IxnetraTheme.spacing.md))
        // Coupon mode hides the value and reason fields, and their text is ignored on apply.
        if (mode.value == DiscMode.COUPON) {
            IxnetraPillTextField(
                value = coupon.value,
                onValueChange = { coupon.value = it },
                label = "Código del cupón",
            )
        } else {
            IxnetraPillTextField(
                value = valueText.value,
                onValueChange = { valueText.value = it },
                label = if (mode.value == DiscMode.PERCENT) "Porcentaje (1-100)" else "Monto en pesos",
                error = valueText.value.isNotBlank() && !valid,
                keyboardType = KeyboardType.Number,
            )
            Spacer(Modifier.height(IxnetraTheme.spacing.md))
            IxnetraPillTextField(
                value = reason.value,
                onValueChange = { reason.value = it },
                label = "Motivo (opcional)",
            )
        }
    }
}
