/*
 * Renders one refundable line of a lazy list: the product name and unit price on the left, then a
 * quantity stepper on the right. The selected count for each item lives in the shared `qty` map,
 * keyed by item id, so it survives recomposition. On each recomposition the row reads that count
 * and builds new increment and decrement actions with the current value, the map, the id and
 * `onClearError`.
 */
package com.ixnetra.pos.ui.ventas

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.ixnetra.pos.core.model.OrderDetailItem
import com.ixnetra.pos.core.model.money
import com.ixnetra.pos.designsystem.theme.IxnetraTheme

/**
 * Fila refundeable `- qty +` (botones +/- deshabilitados en los extremos de
 * `[0, item.quantity]` o mientras `busy`). Los items sin id no se renderizan.
 */
internal class ItemRefundDialogItemContent(
    private val items: List<OrderDetailItem>,
    private val qty: SnapshotStateMap<String, Int>,
    private val onClearError: () -> Unit,
    private val busy: Boolean,
) {
    /**
     * Called once per list index, and `index` must lie within `items`.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        val id = item.id ?: return
        // An id missing from the map counts as zero selected, so a fresh row shows 0 with "-"
        // disabled.
        val sel = qty[id] ?: 0
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = IxnetraTheme.spacing.xs),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // `weight(1f)` gives this column all the width the stepper leaves, which pushes the
            // stepper to the row's end.
            Column(modifier = Modifier.weight(1f)) {
                Text(item.productName ?: "Artículo", style = MaterialTheme.typography.bodyMedium)
                // The unit price comes in cents and is divided by 100.0 before formatting, so 1250
                // becomes 12.5.
                Text(
                    "${money(itemRefundUnitCents(item) / 100.0)} c/u \u00b7 ${item.quantity} comprados",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // Stepper `- qty +` (botones +/- deshabilitados en los extremos de [0, item.quantity]).
            TextButton(
                onClick = RefundDecrementAction(sel, qty, id, onClearError),
                enabled = sel > 0 && !busy,
            ) { Text("-") }
            // The 20.dp minimum width gives the count a floor, so the buttons shift less as the
            // digit count changes.
            Text(
                "$sel",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.widthIn(min = 20.dp),
            )
            // With `quantity` 3 and `sel` 3, "+" is disabled.
            TextButton(
                onClick = RefundIncrementAction(sel, item, qty, id, onClearError),
                enabled = sel < item.quantity && !busy,
            ) { Text("+") }
        }
    }
}
