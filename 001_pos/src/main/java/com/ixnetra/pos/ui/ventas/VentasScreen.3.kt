package com.ixnetra.pos.ui.ventas

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Print
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ixnetra.pos.core.model.OrderSummary
import com.ixnetra.pos.core.model.getTotalPesos
import com.ixnetra.pos.core.model.money
import com.ixnetra.pos.designsystem.components.pressClickable
import com.ixnetra.pos.designsystem.components.pressScale
import com.ixnetra.pos.designsystem.theme.IxnetraTheme

@Composable
fun OrderRow(
    order: OrderSummary,
    onClick: () -> Unit,
    onReprint: () -> Unit,
) {
    // One interaction source feeds both pressScale and pressClickable, so the scale effect follows
    // the same presses that trigger onClick.
    val interactionSource = remember { MutableInteractionSource() }
    Row(
        Modifier
            .fillMaxWidth()
            .pressScale(interactionSource, pressedAlpha = 1f)
            .pressClickable(
                interactionSource = interactionSource,
                onClick = onClick,
            )
            .padding(horizontal = IxnetraTheme.spacing.xl, vertical = IxnetraTheme.spacing.lg),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1 gives the text column all leftover width, so the amount and reprint button keep
        // their natural size.
        Column(modifier = Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    order.orderNumber,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurface,
                )
                Spacer(Modifier.width(IxnetraTheme.spacing.sm))
                StatusChip(order.paymentStatus)
            }
            // Time part (HH:mm) of the ISO timestamp
            val hora = order.createdAt?.substringAfter("T")?.take(5) ?: ""
            // A null or blank staff name yields an empty suffix, so the line never ends with a
            // dangling " · ".
            val staff = order.staffName?.takeIf { it.isNotBlank() }?.let { " · $it" } ?: ""
            // A null itemCount counts as 0, and only exactly 1 drops the plural "s": 1 gives "1
            // artículo", while 0 or 3 give "0 artículos" and "3 artículos".
            Text(
                "$hora · ${order.itemCount ?: 0} artículo${if ((order.itemCount ?: 0) == 1) "" else "s"}$staff",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        Text(
            money(order.getTotalPesos()),
            // Tabular figures keep amounts aligned between rows
            style = MaterialTheme.typography.titleMedium.copy(fontFeatureSettings = "tnum"),
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.onSurface,
        )
        Spacer(Modifier.width(IxnetraTheme.spacing.lg))
        OutlinedButton(
            onClick = onReprint,
            shape = RoundedCornerShape(IxnetraTheme.cornerRadius.button),
        ) {
            // The icon has no description because the "Reimprimir" text beside it already labels
            // the button.
            Icon(Icons.Outlined.Print, contentDescription = null, modifier = Modifier.size(16.dp))
            Spacer(Modifier.width(IxnetraTheme.spacing.xxs))
            Text("Reimprimir")
        }
    }
}
