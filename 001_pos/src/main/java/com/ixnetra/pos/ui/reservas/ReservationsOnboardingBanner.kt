/*
 * Shows a dismissible reservations notice as a rounded, info-tinted row, with a text column on the
 * left and a close button on the right. The caller owns the dismissal state: a close tap is only
 * reported through onDismiss, and the banner disappears once the caller passes dismissed = true.
 * The dashboard link goes to the caller's openUrl callback, so the composable never opens URLs
 * itself.
 */
package com.ixnetra.pos.ui.reservas

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.ixnetra.pos.designsystem.theme.IxnetraTheme

/**
 * Banner telling the manager that reservations are active with default settings (Mon–Sat 9:00–22:00, no deposit,
 * auto-confirm) and linking to the venue's reservation settings on the dashboard. Renders nothing once dismissed.
 */
@Composable
fun ReservationsOnboardingBanner(
    dismissed: Boolean,
    venueSlug: String?,
    onDismiss: () -> Unit,
    openUrl: (String) -> Unit,
) {
    // Returning early emits no layout at all, so the banner takes no space once dismissed.
    if (dismissed) return
    // Without a venue slug, fall back to the dashboard root
    val url = venueSlug?.let { "$DASHBOARD_BASE_URL/venues/$it/reservations/settings" } ?: DASHBOARD_BASE_URL
    // One shape serves both clip and border, so the outline follows the same rounded corners as
    // the tint.
    val shape = RoundedCornerShape(IxnetraTheme.cornerRadius.lg)
    // Modifier order matters: clip comes before background so the tint is rounded, and padding
    // comes last so content sits inside the border.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(IxnetraTheme.colors.infoTint)
            .border(1.dp, IxnetraTheme.colors.info.copy(alpha = 0.35f), shape)
            .padding(IxnetraTheme.spacing.md),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1f gives the text column all leftover width, which keeps the close button at full
        // size at the end.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = "Reservas ya está activa",
                style = MaterialTheme.typography.titleSmall,
                color = IxnetraTheme.colors.onInfoTint,
            )
            Text(
                text = "Usa horarios y reglas por defecto (Lun–Sáb 9:00–22:00, auto-confirmación, sin depósito). " +
                    "Ajústalas desde el dashboard cuando quieras.",
                style = MaterialTheme.typography.bodySmall,
                color = IxnetraTheme.colors.onInfoTint,
            )
            // Keyed on openUrl and url, the click lambda is rebuilt only when either changes; slug
            // "centro" yields the base plus "/venues/centro/reservations/settings".
            TextButton(onClick = remember(openUrl, url) { { openUrl(url) } }) {
                Text(text = "Abrir dashboard")
            }
        }
        IconButton(onClick = onDismiss) {
            Icon(imageVector = Icons.Default.Close, contentDescription = "Cerrar")
        }
    }
}

/**
 * Base for both the slug path and the no-slug fallback.
 */
private const val DASHBOARD_BASE_URL = "https://dashboard.example"
