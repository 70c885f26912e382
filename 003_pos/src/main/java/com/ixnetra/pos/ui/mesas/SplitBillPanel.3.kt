package com.ixnetra.pos.ui.mesas

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.ixnetra.pos.core.model.TpvOrder
import com.ixnetra.pos.core.model.moneyCents
import com.ixnetra.pos.designsystem.components.PrimaryButton
import com.ixnetra.pos.designsystem.theme.IxnetraTheme
import com.ixnetra.pos.designsystem.theme.success

/** Cobro a partes iguales: selector de personas y de partes a cobrar, importes y botón de cobro. */
@Composable
private fun EqualPartsMode(
    order: TpvOrder,
    totalCents: Int,
    remainingCents: Int,
    busy: Boolean,
    tipPct: Int,
    onCharge: (Int, Int, Int) -> Unit,
) {
    // Re-seeded only when order.lastSplitType changes. It starts from covers, or 2 if null,
    // clamped to 2..20, so covers 1 gives 2 and covers 25 gives 20.
    var partySize by remember(order.lastSplitType) {
        mutableStateOf((order.covers ?: 2).coerceIn(2, 20))
    }
    // Keyed on partySize, so any change to the number of people resets the selected shares to 1.
    var shares by remember(partySize) { mutableStateOf(1) }

    // Las partes pagables dependen del partySize vigente: nunca se ofrecen más partes
    // que las que quedan por pagar.
    val paidShares = sharesPaid(totalCents, remainingCents, partySize)
    // At least one share stays selectable even when paidShares reaches partySize. The charge
    // button then depends on chargeCents instead.
    val sharesLeft = (partySize - paidShares).coerceAtLeast(1)
    // The cap is not written back to shares. Display, charge and both steppers use capped, and the
    // steppers overwrite the stale value.
    val capped = shares.coerceAtMost(sharesLeft)
    val chargeCents = equalPartsChargeCents(totalCents, remainingCents, partySize, capped)
    val shareCents = equalShareCents(totalCents, partySize)
    // Propina prevista del pago (por parte): base = subtotal del pago, se suma al cobro.
    val tipCents = splitTipCents(chargeCents, tipPct)
    // The button label shows this tip-inclusive amount, while onCharge receives chargeCents
    // without the tip.
    val collectCents = chargeCents + tipCents

    Column {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Personas", modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
            // Together with the + button, keeps partySize in the same 2..20 range as the initial
            // clamp.
            OutlinedButton(
                onClick = { if (partySize > 2) partySize -= 1 },
                // Con una parte ya pagada el número de personas queda bloqueado.
                enabled = paidShares == 0 && !busy,
            ) { Text("−") }
            Text(
                "$partySize",
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleLarge,
                modifier = Modifier.padding(horizontal = IxnetraTheme.spacing.lg),
            )
            OutlinedButton(
                onClick = { if (partySize < 20) partySize += 1 },
                enabled = paidShares == 0 && !busy,
            ) { Text("+") }
        }
        if (paidShares > 0) {
            Text(
                "$paidShares de $partySize partes pagadas",
                style = MaterialTheme.typography.labelSmall,
                color = success,
            )
        }
        Spacer(Modifier.height(IxnetraTheme.spacing.md))
        Text(
            "Cada parte: ${moneyCents(shareCents)}",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.height(IxnetraTheme.spacing.sm))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Cobrar partes", modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
            OutlinedButton(onClick = { if (capped > 1) shares = capped - 1 }, enabled = capped > 1 && !busy) { Text("−") }
            Text(
                "$capped",
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleLarge,
                modifier = Modifier.padding(horizontal = IxnetraTheme.spacing.lg),
            )
            OutlinedButton(onClick = { if (capped < sharesLeft) shares = capped + 1 }, enabled = capped < sharesLeft && !busy) { Text("+") }
        }
        Spacer(Modifier.height(IxnetraTheme.spacing.md))
        TipBreakdown(chargeCents, tipCents, tipPct)
        // Disabled while chargeCents is 0, so a zero amount is never submitted.
        PrimaryButton(
            text = "Cobrar $capped parte${if (capped == 1) "" else "s"} • ${moneyCents(collectCents)}",
            onClick = { onCharge(chargeCents, capped, partySize) },
            enabled = chargeCents > 0 && !busy,
            fullWidth = true,
        )
    }
}
