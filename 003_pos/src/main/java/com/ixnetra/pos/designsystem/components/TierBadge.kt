/*
 * Renders a small pill with a 10 dp lock and a label in the accent tint colors. PlanGateInlineNote
 * places it inline after its sentence.
 */
package com.ixnetra.pos.designsystem.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ixnetra.pos.designsystem.theme.IxnetraTheme

/** Insignia del plan que hace falta (p. ej. "Pro"): candado y [label] en una píldora. */
@Composable
fun TierBadge(label: String) {
    // The Surface supplies onAccentTint as content color. Both the icon and the text pick it up
    // without a tint or color of their own.
    Surface(
        shape = RoundedCornerShape(50),
        color = IxnetraTheme.colors.accentTint,
        contentColor = IxnetraTheme.colors.onAccentTint,
    ) {
        // The fixed 2 dp vertical padding and 2 dp gap keep the badge short enough to sit on the
        // same line as small body text.
        Row(
            Modifier.padding(horizontal = IxnetraTheme.spacing.sm, vertical = 2.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            Icon(Icons.Filled.Lock, contentDescription = null, modifier = Modifier.size(10.dp))
            Text(label, style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.SemiBold)
        }
    }
}
