package com.ixnetra.pos.ui.shell

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.ixnetra.pos.core.model.UpdateInfo
import com.ixnetra.pos.designsystem.components.PrimaryButton
import com.ixnetra.pos.designsystem.theme.IxnetraTheme

/**
 * Content of the forced update gate: title, target version, optional
 * release notes and the download button.
 */
@Composable
private fun forcedUpdateOverlayContent(update: UpdateInfo, onUpdate: () -> Unit) {
    Column(modifier = Modifier.padding(IxnetraTheme.spacing.xxl)) {
        Text("Actualización requerida", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineMedium)
        Spacer(Modifier.height(IxnetraTheme.spacing.sm))
        Text(
            "Actualiza a la versión ${update.versionName} para seguir usando Ixnetra POS " +
                "en este equipo.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
        // Null or blank release notes skip both the spacer and the text, so the layout never shows
        // an empty gap between the version line and the button.
        update.releaseNotes?.takeIf { it.isNotBlank() }?.let { notes ->
            Spacer(Modifier.height(IxnetraTheme.spacing.sm))
            Text(notes, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
        // The wider xl gap sets the button apart from the text above.
        Spacer(Modifier.height(IxnetraTheme.spacing.xl))
        // This button is the only action in the content; whatever the caller passes as onUpdate
        // runs on tap.
        PrimaryButton(label = "Descargar actualización", onClick = onUpdate, fullWidth = true)
    }
}
