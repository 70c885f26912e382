/*
 * Draws one tappable row for an order item in a per-product payment list, with a check mark,
 * quantity and name, and the line total. Paid items are shown as settled and can't be tapped.
 * Tapping an unpaid row adds its id to the shared selection list or removes it from that list, and
 * that list is the only state the row changes.
 */
package com.ixnetra.pos.ui.mesas

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.ixnetra.pos.core.model.TpvOrderItem
import com.ixnetra.pos.core.model.displayName
import com.ixnetra.pos.core.model.totalPesos
import com.ixnetra.pos.core.model.money
import com.ixnetra.pos.designsystem.theme.IxnetraTheme
import com.ixnetra.pos.designsystem.theme.success

/**
 * The item list, the paid ids and the busy flag are read-only here, while selected is the one
 * mutable list that taps write to.
 */
private class PerProductItemContent(
    private val items: List<TpvOrderItem>,
    private val paid: Set<String>,
    private val selected: SnapshotStateList<String>,
    private val busy: Boolean,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val it = items[index]
        // An item without an id renders nothing, so the row count can be less than items.size.
        val id = it.id ?: return
        // Paid wins over selected in every when below, so a paid id still shown in selected gets
        // the paid look.
        val isPaid = id in paid
        val isSel = id in selected
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(10.dp))
                .clickable(
                    enabled = !isPaid && !busy,
                    onClick = remember<() -> Unit>(isSel, selected, id) {
                        { if (isSel) selected.remove(id) else selected.add(id) }
                    },
                )
                .padding(
                    horizontal = IxnetraTheme.spacing.sm,
                    vertical = IxnetraTheme.spacing.sm,
                ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Checkbox ✓/☑/☐ según estado: pagado, seleccionado o libre.
            Text(
                when {
                    isPaid -> "✓"
                    isSel -> "☑"
                    else -> "☐"
                },
                color = when {
                    isPaid -> success
                    isSel -> MaterialTheme.colorScheme.primary
                    else -> MaterialTheme.colorScheme.onSurfaceVariant
                },
            )
            Spacer(Modifier.width(IxnetraTheme.spacing.md))
            // Weight 1f lets the name column take the leftover width, which pushes the total to
            // the row's right edge.
            Column(modifier = Modifier.weight(1f)) {
                // "6× Alitas BBQ"
                Text(
                    "${it.quantity}× ${it.displayName}",
                    style = MaterialTheme.typography.bodyMedium,
                    color = if (isPaid) MaterialTheme.colorScheme.onSurfaceVariant
                    else MaterialTheme.colorScheme.onSurface,
                )
                // The extra "Pagado" label appears only for paid items, so paid rows are taller.
                if (isPaid) {
                    Text(
                        "Pagado",
                        style = MaterialTheme.typography.labelSmall,
                        color = success,
                    )
                }
            }
            // The line total is shown the same way whether the item is paid, selected or free.
            Text(
                money(it.totalPesos),
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}
