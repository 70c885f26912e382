/*
 * Gates a feature behind a plan decision made by the caller. When unlocked it composes content
 * directly with no wrapper. When locked it shows a centered notice with a lock icon, the feature
 * name and the required plan. Nothing here checks the plan itself; it only reads the locked flag.
 */
package com.ixnetra.pos.designsystem.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ixnetra.pos.designsystem.theme.IxnetraTheme

/**
 * Puerta de plan: con [locked] muestra qué plan hace falta para [featureLabel] en lugar de
 * [content], que entonces no se compone.
 */
@Composable
fun PlanGate(
    locked: Boolean,
    featureLabel: String,
    requiredTierLabel: String,
    content: @Composable () -> Unit,
) {
    // The early return keeps the unlocked path free of the Box and Column. Content is laid out
    // exactly as if the gate were not there.
    if (!locked) {
        content()
        return
    }
    // The locked notice fills all the available space and centers itself, so it takes over the
    // area that content would have used.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(Modifier.padding(IxnetraTheme.spacing.xl), horizontalAlignment = Alignment.CenterHorizontally) {
            Icon(
                Icons.Filled.Lock,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.size(40.dp),
            )
            Spacer(Modifier.height(IxnetraTheme.spacing.md))
            Text(featureLabel, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(IxnetraTheme.spacing.xs))
            // The tier label is inserted into a fixed Spanish sentence. For example, "Pro" gives
            // "Disponible en el plan Pro".
            Text(
                "Disponible en el plan $requiredTierLabel",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
