package com.ixnetra.pos.ui.checkout

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.PayLaterOrder
import com.ixnetra.pos.core.model.pesosToCents
import com.ixnetra.pos.designsystem.components.IxnetraButton
import com.ixnetra.pos.designsystem.components.IxnetraDialog
import com.ixnetra.pos.designsystem.components.IxnetraTextButton
import com.ixnetra.pos.designsystem.theme.Spacing
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable fun CustomAmountDialog(
    onAdd: (String, Int) -> Unit,
    onDismiss: () -> Unit,
) {
    val nameState = remember { mutableStateOf("") }
    val amountState = remember { mutableStateOf("") }
    // Accept both "12,50" and "12.50" as decimal input
    val cents = pesosToCents(amountState.value.replace(',', '.').toDoubleOrNull() ?: 0.0)
    // Unparseable, empty or negative input falls back to or yields no positive cents, so "Agregar"
    // stays disabled. An empty "Concepto" is still allowed and is passed on trimmed.
    val valid = cents > 0
    IxnetraDialog(
        title = "Otro importe",
        onDismiss = onDismiss,
        subtitle = "Una línea con precio libre (corte, cargo a la medida, servicio ad-hoc).",
        confirm = {
            IxnetraButton(
                text = "Agregar",
                onClick = { onAdd(nameState.value.trim(), cents) },
                enabled = valid,
                modifier = Modifier.fillMaxWidth(),
            )
        },
        body = {
            OutlinedTextField(
                value = nameState.value,
                onValueChange = { nameState.value = it },
                singleLine = true,
                label = { Text("Concepto") },
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = amountState.value,
                onValueChange = { amountState.value = it },
                singleLine = true,
                label = { Text("Importe (\$)") },
                modifier = Modifier.fillMaxWidth(),
            )
        },
    )
}

@Composable fun OpenAccountsPanel(
    session: PaymentSession,
    onCharge: (String) -> Unit,
    onClose: () -> Unit,
) {
    val listState = remember { mutableStateOf<List<PayLaterOrder>?>(null) }
    val errorState = remember { mutableStateOf<String?>(null) }
    // Load the open pay-later orders once when the panel is shown
    LaunchedEffect(Unit) {
        // The fetch runs on the IO dispatcher so the call does not block the main thread. The
        // effect is keyed on Unit, so it runs once per time the panel enters composition and is
        // cancelled if the panel leaves.
        val res = withContext(Dispatchers.IO) { session.fetchPayLaterOrders() }
        when (res) {
            is ApiResult.Ok -> listState.value = res.value
            is ApiResult.HttpError -> errorState.value =
                if (res.code == 403) "Sin permiso para ver cuentas"
                else "No se pudieron cargar (${res.code})"
            is ApiResult.NetworkError -> errorState.value = "Sin conexión"
        }
    }
    IxnetraDialog(
        title = "Cuentas por cobrar",
        onDismiss = onClose,
        subtitle = "Ventas a cuenta del cliente (fiado / tabs). Toca para cobrar.",
        body = {
            val error = errorState.value
            val list = listState.value
            when {
                // Only one of error or list is ever set. Both null means still loading, and an
                // empty list renders an empty body.
                error != null -> Text(error)
                list == null -> CircularProgressIndicator()
                else -> list.forEach { order ->
                    IxnetraTextButton(order.id, onClick = { onCharge(order.id) })
                }
            }
        },
    )
}

@Composable fun CounterDiscountDialog(
    onApply: (String, Double, String) -> Unit,
    onApplyCoupon: (code: String) -> Unit,
    onDismiss: () -> Unit,
) {
    // Each mode keeps its own text state, so switching chips keeps what was typed in the other
    // fields.
    val modeState = remember { mutableStateOf(DiscMode.PERCENT) }
    val valueTextState = remember { mutableStateOf("") }
    val reasonState = remember { mutableStateOf("") }
    val couponState = remember { mutableStateOf("") }
    // This is null when the text is unparseable, which makes PERCENT and AMOUNT invalid.
    val value = valueTextState.value.replace(',', '.').toDoubleOrNull()
    val valid = when (modeState.value) {
        // Fractions such as 0.5 pass: the rule is above 0 and at most 100, whatever the label
        // says.
        DiscMode.PERCENT -> value != null && value > 0 && value <= 100.0
        // AMOUNT has no upper bound here.
        DiscMode.AMOUNT -> value != null && value > 0
        // Only COUPON checks the coupon text; the value field is ignored in that mode.
        DiscMode.COUPON -> couponState.value.isNotBlank()
    }
    // The confirm button sends PERCENT or AMOUNT through onApply as the enum name string. Coupons
    // go only through onApplyCoupon, trimmed and without a reason.
    IxnetraDialog(
        title = "Descuento / Cupón",
        onDismiss = onDismiss,
        subtitle = "Se aplica a la venta y luego se cobra el total con descuento.",
        body = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Spacing.Sm),
            ) {
                SegmentedChip(selected = modeState.value == DiscMode.PERCENT, onClick = { modeState.value = DiscMode.PERCENT }, label = "% Porcentaje", modifier = Modifier.weight(1f))
                SegmentedChip(selected = modeState.value == DiscMode.AMOUNT, onClick = { modeState.value = DiscMode.AMOUNT }, label = "$ Monto", modifier = Modifier.weight(1f))
                SegmentedChip(selected = modeState.value == DiscMode.COUPON, onClick = { modeState.value = DiscMode.COUPON }, label = "🎟 Cupón", modifier = Modifier.weight(1f))
            }
            if (modeState.value == DiscMode.COUPON) {
                OutlinedTextField(
                    value = couponState.value,
                    onValueChange = { couponState.value = it.uppercase() },
                    singleLine = true,
                    label = { Text("Código del cupón") },
                    placeholder = { Text("Ej: PROMO10") },
                    modifier = Modifier.fillMaxWidth(),
                )
            } else {
                OutlinedTextField(
                    value = valueTextState.value,
                    onValueChange = { valueTextState.value = it },
                    singleLine = true,
                    label = { Text(if (modeState.value == DiscMode.PERCENT) "Porcentaje (1-100)" else "Monto de descuento (\$)") },
                    placeholder = { Text(if (modeState.value == DiscMode.PERCENT) "Ej: 15" else "Ej: 50.00") },
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = reasonState.value,
                    onValueChange = { reasonState.value = it },
                    singleLine = true,
                    label = { Text("Razón (opcional)") },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        },
        confirm = {
            IxnetraButton(
                text = if (modeState.value == DiscMode.COUPON) "Aplicar cupón" else "Aplicar descuento",
                onClick = {
                    if (modeState.value == DiscMode.COUPON) onApplyCoupon(couponState.value.trim())
                    else onApply(modeState.value.name, value ?: 0.0, reasonState.value.trim())
                },
                enabled = valid,
                modifier = Modifier.fillMaxWidth(),
            )
        },
    )
}
