/*
 * Shows a one-row tinted note made of a 14 dp lock icon, a fixed sentence and a TierBadge. The
 * sentence always speaks of historical periods, and only the plan label varies. That label appears
 * twice, once in the text and once in the badge.
 */
package com.ixnetra.pos.designsystem.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.ixnetra.pos.designsystem.theme.IxnetraTheme

/** Aviso en línea de que parte de la pantalla requiere el plan [requiredTierLabel]. */
@Composable
fun PlanGateInlineNote(requiredTierLabel: String, modifier: Modifier = Modifier) {
    // The caller's modifier comes first, then clip, background and padding. The tint therefore
    // follows the rounded corners, and the padding lies inside the tinted area.
    Row(
        modifier
            .clip(RoundedCornerShape(IxnetraTheme.cornerRadius.lg))
            .background(IxnetraTheme.colors.accentTint)
            .padding(horizontal = IxnetraTheme.spacing.lg, vertical = IxnetraTheme.spacing.sm),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm),
    ) {
        Icon(Icons.Filled.Lock, contentDescription = null, tint = IxnetraTheme.colors.onAccentTint, modifier = Modifier.size(14.dp))
        Text(
            "Los periodos históricos requieren el plan $requiredTierLabel.",
            style = MaterialTheme.typography.bodySmall,
            color = IxnetraTheme.colors.onAccentTint,
        )
        // TierBadge draws its own lock and pill in the same accent tint, so the note ends with a
        // second, smaller lock.
        TierBadge(requiredTierLabel)
    }
}
