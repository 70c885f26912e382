/*
 * Lays out a full-width top bar for a full-screen page. From start to end it holds a navigation
 * icon button, the title filling the free width, an optional primary button and an optional
 * trailing gap. Every navigation kind calls the same onBack; headerNavKind only changes the icon
 * and its spoken label. The action button takes its label, callback and enabled flag from three
 * separate parameters.
 */
package com.ixnetra.pos.designsystem.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.ixnetra.pos.designsystem.theme.IxnetraTheme

/**
 * Cabecera de página completa: botón de navegación ([headerNavKind]) que llama a [onBack], el
 * título y, si hay [primaryActionText] y [onPrimaryAction], la acción principal al final.
 * [showHeaderEndShift] deja un margen extra tras esa acción.
 */
@Composable
fun IxnetraFullscreenHeader(
    title: String,
    onBack: () -> Unit,
    headerNavKind: FullscreenHeaderNav,
    primaryActionText: String?,
    onPrimaryAction: (() -> Unit)?,
    primaryActionEnabled: Boolean,
    showHeaderEndShift: Boolean,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = IxnetraTheme.spacing.md, vertical = IxnetraTheme.spacing.sm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButton(onClick = onBack) {
            // CLOSE shows an X icon labelled "Cerrar", and BACK shows an auto-mirrored arrow
            // labelled "Volver". The arrow flips in right-to-left layouts.
            when (headerNavKind) {
                FullscreenHeaderNav.CLOSE -> Icon(Icons.Filled.Close, contentDescription = "Cerrar")
                FullscreenHeaderNav.BACK -> Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Volver")
            }
        }
        Spacer(Modifier.width(IxnetraTheme.spacing.sm))
        // weight(1f) makes the title take all the space left between the navigation button and the
        // trailing items. This pushes the action to the end of the row.
        Text(
            title,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.SemiBold,
        )
        // The button is shown only when both primaryActionText and onPrimaryAction are non-null.
        // If either is missing the button is hidden entirely rather than shown disabled, and
        // primaryActionEnabled only matters once it is shown.
        if (primaryActionText != null && onPrimaryAction != null) {
            PrimaryButton(text = primaryActionText, onClick = onPrimaryAction, enabled = primaryActionEnabled)
        }
        // The trailing xl gap is added whether or not the action is shown. Without an action it
        // follows the title.
        if (showHeaderEndShift) Spacer(Modifier.width(IxnetraTheme.spacing.xl))
    }
}
