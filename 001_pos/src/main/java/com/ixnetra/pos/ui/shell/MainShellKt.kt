package com.ixnetra.pos.ui.shell

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.ixnetra.pos.core.model.UpdateInfo
import com.ixnetra.pos.designsystem.theme.IxnetraTheme

/**
 * Non-blocking variant: unlike the overlay, it lets the user put the update off through onDismiss.
 */
@Composable
private fun UpdateBanner(
    update: UpdateInfo,
    onUpdate: () -> Unit,
    onDismiss: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.12f))
            .padding(
                horizontal = IxnetraTheme.spacing.xl,
                vertical = IxnetraTheme.spacing.sm,
            ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the text all the leftover width, so both buttons keep their natural
        // size at the end of the row.
        Text(
            text = "Hay una nueva versión (${update.versionName}) disponible.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurface,
            modifier = Modifier.weight(1f),
        )
        TextButton(onUpdate) { Text("Actualizar") }
        TextButton(onDismiss) { Text("Después") }
    }
}

/**
 * Blocking variant: it takes no dismiss callback, so onUpdate is the only way forward from this
 * screen.
 */
@Composable
private fun ForcedUpdateOverlay(
    update: UpdateInfo,
    onUpdate: () -> Unit,
) {
    // Captura los toques para que no lleguen a la interfaz de debajo.
    val interaction = remember { MutableInteractionSource() }
    // indication = null keeps taps on the dim layer from showing a ripple across the screen. The
    // remembered source lives for as long as the overlay stays in composition.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.7f))
            .clickable(interactionSource = interaction, indication = null) {},
        contentAlignment = Alignment.Center,
    ) {
        // Width is kept between 380 and 480 dp so the card keeps a readable size on both narrow
        // and wide screens.
        Surface(
            modifier = Modifier.widthIn(min = 380.dp, max = 480.dp),
            shape = RoundedCornerShape(IxnetraTheme.cornerRadius.xl),
            color = MaterialTheme.colorScheme.surface,
        ) {
            Column(
                modifier = Modifier.padding(IxnetraTheme.spacing.xxxl),
                verticalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.lg),
            ) {
                Text(
                    text = "Actualización obligatoria",
                    style = MaterialTheme.typography.headlineSmall,
                    color = MaterialTheme.colorScheme.onSurface,
                )
                // The extra sentence is added only when update.mandatory is true. The overlay
                // itself does not check that flag.
                Text(
                    text = "Para seguir usando el POS hay que instalar la nueva versión (${update.versionName})." +
                        if (update.mandatory) " Esta versión es obligatoria." else "",
                    style = MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Button(
                    onClick = onUpdate,
                    shape = RoundedCornerShape(IxnetraTheme.cornerRadius.md),
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text(
                        text = "Descargar e instalar",
                        style = MaterialTheme.typography.labelLarge,
                        modifier = Modifier.padding(vertical = IxnetraTheme.spacing.sm),
                    )
                }
            }
        }
    }
}
