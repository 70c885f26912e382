package com.ixnetra.pos.ui.mesas

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import com.ixnetra.pos.designsystem.theme.IxnetraTheme

/** Resumen de propina: Cuenta + Propina X%, con el monto de la propina a la derecha. */
@Composable
private fun TipBreakdown(billCents: Int, tipCents: Int, tipPct: Int) {
    // Zero or negative tip renders nothing, so the breakdown row appears only when a tip exists.
    if (tipCents <= 0) return
    Row(
        Modifier.fillMaxWidth().padding(bottom = IxnetraTheme.spacing.sm),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = "Cuenta ${com.ixnetra.pos.core.model.moneyCents(billCents)}  +  Propina $tipPct%",
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(
            text = com.ixnetra.pos.core.model.moneyCents(tipCents),
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

@Composable
private fun ModeTab(label: String, active: Boolean, enabled: Boolean, onClick: () -> Unit) {
    val bg =
        if (active) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceContainer
    Box(
        Modifier
            .clip(RoundedCornerShape(50))
            .background(bg)
            .clickable(enabled = enabled) { onClick() }
            .padding(horizontal = IxnetraTheme.spacing.lg, vertical = IxnetraTheme.spacing.sm),
    ) {
        Text(
            text = label,
            style = MaterialTheme.typography.bodyMedium,
            color = when {
                // Active is checked before enabled, so an active tab keeps its onPrimary text even
                // when disabled; only inactive disabled tabs are dimmed to 40% alpha.
                active -> MaterialTheme.colorScheme.onPrimary
                !enabled -> MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.4f)
                else -> MaterialTheme.colorScheme.onSurface
            },
            fontWeight = if (active) FontWeight.SemiBold else FontWeight.Normal,
        )
    }
}
