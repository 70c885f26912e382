package com.ixnetra.pos.ui.checkout

import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixnetra.pos.designsystem.components.PrimaryButton

@Composable
private fun OpenAccountsPanelBody(
    onCharge: (String) -> Unit,
    errorState: MutableState<String?>,
    listState: MutableState<List<PayLaterOrder>?>,
) {
    // An error takes precedence, so no list is shown while errorState holds a message.
    val error = accountsError(errorState)
    if (error != null) {
        Text(
            error,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.error,
        )
    } else {
        val orders = accountsOrders(listState)
        // Null means not loaded yet; an empty list means loaded with no accounts.
        if (orders == null) {
            Text("Cargando…", color = MaterialTheme.colorScheme.onSurfaceVariant)
        } else if (orders.isEmpty()) {
            Text("No hay cuentas abiertas.", color = MaterialTheme.colorScheme.onSurfaceVariant)
        } else {
            // The item lambda is kept while onCharge is unchanged. It receives listState rather
            // than the orders snapshot, so it reads the list's current value when it runs.
            LazyColumn(
                modifier = Modifier.heightIn(max = 380.dp),
                content = remember<LazyListScope.() -> Unit>(onCharge) {
                    { accountsItems(listState, onCharge, this) }
                },
            )
        }
    }
}

private fun readDiscountMode(modeState: MutableState<DiscMode>): DiscMode = modeState.value

private fun writeDiscountMode(modeState: MutableState<DiscMode>, mode: DiscMode) {
    modeState.value = mode
}

private fun readValueText(valueState: MutableState<String>): String = valueState.value

private fun writeValueText(valueState: MutableState<String>, text: String) {
    valueState.value = text
}

private fun readReason(reasonState: MutableState<String>): String = reasonState.value

private fun writeReason(reasonState: MutableState<String>, text: String) {
    reasonState.value = text
}

private fun readCoupon(couponState: MutableState<String>): String = couponState.value

private fun writeCoupon(couponState: MutableState<String>, text: String) {
    couponState.value = text
}

@Composable
private fun CounterDiscountButton(
    valid: Boolean,
    value: Double?,
    modeState: MutableState<DiscMode>,
    reasonState: MutableState<String>,
    couponState: MutableState<String>,
    onApply: (String, Double, String?) -> Unit,
    onApplyCoupon: (String) -> Unit,
) {
    // Only the callbacks and value are keys, because value is captured as a plain Double. Mode,
    // reason and coupon are read from their states at click time, so edits to them take effect
    // without rebuilding this lambda.
    val onClick = remember(onApplyCoupon, onApply, value) {
        {
            when (readDiscountMode(modeState)) {
                // A null value is sent as 0.0, and a blank or whitespace-only reason is sent as
                // null.
                DiscMode.PERCENT -> onApply("PERCENTAGE", value ?: 0.0, readReason(reasonState).trim().ifBlank { null })
                DiscMode.AMOUNT -> onApply("FIXED_AMOUNT", value ?: 0.0, readReason(reasonState).trim().ifBlank { null })
                DiscMode.COUPON -> onApplyCoupon(readCoupon(couponState).trim())
            }
        }
    }
    PrimaryButton("Aplicar y cobrar", onClick = onClick, enabled = valid, fullWidth = true)
}

private fun onCouponChanged(couponState: MutableState<String>, filtered: String) {
    // Every edit is uppercased and trimmed, so spaces typed at either end are dropped immediately.
    writeCoupon(couponState, filtered.uppercase().trim())
}

private fun onValueChanged(valueState: MutableState<String>, filtered: String) {
    // Keep only digits and decimal separators.
    val sanitized = filtered.filter { it.isDigit() || it == '.' || it == ',' }
    writeValueText(valueState, sanitized)
}

private fun onReasonChanged(reasonState: MutableState<String>, filtered: String) {
    writeReason(reasonState, filtered)
}
