package com.ixnetra.pos.ui.mesas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.ixnetra.pos.core.model.moneyCents
import com.ixnetra.pos.core.model.pesosToCents
import com.ixnetra.pos.designsystem.components.PrimaryButton
import com.ixnetra.pos.designsystem.theme.IxnetraTheme

// ---------------------------------------------------------------------------------------------
// Modo: monto personalizado.
// ---------------------------------------------------------------------------------------------

@Composable
private fun CustomAmountMode(
    remainingCents: Int,
    busy: Boolean,
    tipPct: Int,
    onCharge: (Int) -> Unit,
) {
    var text by remember { mutableStateOf("") }
    // Accept both ',' and '.' as the decimal separator.
    val typedPesos = text.replace(',', '.').toDoubleOrNull()
    // Blank or unparseable text counts as 0 cents, which fails the range check below, so the
    // charge button stays disabled.
    val typedCents = typedPesos?.let { pesosToCents(it) } ?: 0
    // A charge must be at least one cent and never above what remains. When nothing remains, no
    // amount is valid.
    val valid = typedCents in 1..remainingCents
    val tip = splitTipCents(typedCents, tipPct)
    val charge = typedCents + tip

    Column {
        OutlinedTextField(
            value = text,
            onValueChange = { text = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Monto a pagar (restante ${moneyCents(remainingCents)})") },
            isError = text.isNotBlank() && !valid,
            singleLine = true,
        )
        // Only overflow gets a message. Zero or unparseable input is shown just through isError.
        if (text.isNotBlank() && typedCents > remainingCents) {
            Text(
                text = "No puede exceder el restante",
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.labelSmall,
            )
        }
        Spacer(Modifier.height(IxnetraTheme.spacing.lg))
        Row(
            horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm),
        ) {
            // Integer division drops an odd cent, so 1001 cents remaining fills "5.00", not 5.005.
            // The "%.2f" format follows the default locale and may write ',', which the parser
            // above accepts.
            TextButton(
                onClick = {
                    val halfPesos = (remainingCents / 2) / 100.0
                    text = halfPesos.let { "%.2f".format(it) }
                },
                enabled = !busy,
            ) { Text("Mitad") }
            TextButton(
                onClick = {
                    text = remainingCents.let { "%.2f".format(it / 100.0) }
                },
                enabled = !busy,
            ) { Text("Todo") }
        }
        Spacer(Modifier.height(IxnetraTheme.spacing.sm))
        if (valid) TipBreakdown(typedCents, tip, tipPct)
        // onCharge gets the typed amount without the tip, while the label shows the amount plus
        // the tip.
        PrimaryButton(
            label = if (valid) "Cobrar ${moneyCents(charge)}" else "Cobrar",
            onClick = { onCharge(typedCents) },
            enabled = valid && !busy,
            fillWidth = true,
        )
    }
}
