package com.ixnetra.pos.ui.shell

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.ixnetra.pos.core.model.Venue
import com.ixnetra.pos.core.printing.PosSettings
import com.ixnetra.pos.designsystem.components.PrimaryButton
import com.ixnetra.pos.designsystem.theme.IxnetraTheme

@Composable
private fun bindSuccessConfirmButton(bindSuccessSerial: MutableState<String>) {
    val confirmText = "Entendido"
    // With no keys, this lambda is created once and keeps the bindSuccessSerial passed on first
    // composition.
    val onConfirm = remember { { onBindSuccess(bindSuccessSerial, null) } }
    PrimaryButton(confirmText, onConfirm, fullWidth = true)
}


@Composable
private fun setupPromptContent(
    selected: MutableState<ShellTab>,
    onSettingsChange: (PosSettings) -> Unit,
    settings: PosSettings
) {
    Text(
        text = "Tu punto de venta está listo. Para dejarlo a punto, configura tu impresora de tickets, la impresora de cocina y los porcentajes de propina en Ajustes (pestaña Más). Puedes hacerlo ahora o más tarde.",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium
    )
    Spacer(Modifier.height(IxnetraTheme.spacing.lg))
    val goToSettingsText = "Ir a Ajustes"
    // Keyed on every value the lambda reads, so it is rebuilt whenever settings changes; otherwise
    // copy() would start from a stale PosSettings and the save could drop newer field values.
    val onGoToSettings = remember(selected, onSettingsChange, settings) {
        {
            // Switches to the MAS tab before saving; both this button and "Más tarde" store
            // setupPromptDismissed = true.
            setSelectedTab(selected, ShellTab.MAS)
            onSettingsChange(
                settings.copy(setupPromptDismissed = true)
            )
        }
    }
    PrimaryButton(goToSettingsText, onGoToSettings, fullWidth = true)
    Spacer(Modifier.height(IxnetraTheme.spacing.sm))
    // selected is not a key here because this lambda never reads it.
    val onLater = remember(onSettingsChange, settings) {
        {
            onSettingsChange(
                settings.copy(setupPromptDismissed = true)
            )
        }
    }
    TextButton(
        onClick = onLater,
        modifier = Modifier.fillMaxWidth()
    ) {
        Text("Más tarde")
    }
}
