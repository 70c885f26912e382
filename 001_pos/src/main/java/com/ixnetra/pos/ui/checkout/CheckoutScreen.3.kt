package com.ixnetra.pos.ui.checkout

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.ixnetra.pos.core.model.Customer
import com.ixnetra.pos.designsystem.theme.IxnetraTheme

/**
 * Assigned-customer bar: shows the customer + loyalty points, with Change/Remove actions.
 */
@Composable
private fun CustomerBar(
    customer: Customer,
    onAssign: () -> Unit,
    onRemove: () -> Unit,
) {
    val spacing = IxnetraTheme.spacing
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = spacing.xl, vertical = spacing.sm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight takes the remaining width, keeping both buttons at the end.
        Column(modifier = Modifier.weight(1f)) {
            Text("Cliente: ${customer.displayName}", style = MaterialTheme.typography.bodyMedium)
            // Blank contact lines and zero or negative points are dropped, and the rest are joined
            // with " · ", so this is empty when neither applies. For example, a contact line
            // "555-0100" with 120 points gives "555-0100 · 120 pts".
            val sub = listOfNotNull(
                customer.contactLine.takeIf { it.isNotBlank() },
                customer.loyaltyPoints.takeIf { it > 0 }?.let { "$it pts" },
            ).joinToString(" · ")
            // Skip the second line when it is empty so the row does not show a blank label.
            if (sub.isNotBlank()) {
                Text(
                    sub,
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        TextButton(onClick = onAssign) { Text("Cambiar") }
        TextButton(onClick = onRemove) { Text("Quitar") }
    }
}
