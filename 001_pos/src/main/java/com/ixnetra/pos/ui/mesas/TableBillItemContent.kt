/*
 * Renders one row of a table's bill list: the quantity, name, modifier names, notes, a paid badge,
 * the line total and the per-item action buttons. The class holds the order's items, the order,
 * the payment session, a coroutine scope and shared MutableState holders. A lazy list calls the
 * instance once per index. Each button's onClick is a remembered action object, VoidItemAction,
 * RemoveItemAction or PayItemAction, that receives the same state holders, so every row shares one
 * busy, error and sending state with the surrounding screen.
 */
package com.ixnetra.pos.ui.mesas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.ixnetra.pos.core.model.TpvOrder
import com.ixnetra.pos.core.model.TpvOrderItem
import com.ixnetra.pos.core.model.displayName
import com.ixnetra.pos.core.model.money
import com.ixnetra.pos.core.model.totalPesos
import com.ixnetra.pos.designsystem.theme.IxnetraTheme
import com.ixnetra.pos.ui.checkout.PaymentSession

import kotlinx.coroutines.CoroutineScope

/** Content of one order item row in the table bill list. */
internal class TableBillItemContent(
    private val items: List<TpvOrderItem>,
    private val order: TpvOrder,
    private val session: PaymentSession,
    private val scope: CoroutineScope,
    private val onOrderChanged: (TpvOrder) -> Unit,
    private val dialogBusy: MutableState<Boolean>,
    private val dialogError: MutableState<String?>,
    private val voidingItemId: MutableState<String?>,
    private val managerAuthFor: MutableState<(() -> Unit)?>,
    private val sending: MutableState<Boolean>,
    private val panelError: MutableState<String?>,
) {
    /**
     * The operator lets callers invoke the instance like a composable function. Index must lie
     * within items, or the lookup throws IndexOutOfBoundsException.
     */
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        val item = this.items[index]
        val iid = item.id
        // An item without an id can never count as paid, and it gets none of the action buttons.
        val isPaid = iid != null && order.paidItemIds.contains(iid)
        // A paid item is drawn in the muted onSurfaceVariant color, and this color is reused for
        // the quantity, the name and the total.
        val nameColor = if (isPaid) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.onSurface
        Row(
            modifier = Modifier.fillMaxWidth().padding(0.dp, IxnetraTheme.spacing.sm),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // The quantity is followed by a multiplication sign, so 2 shows as "2×". The fixed
            // 36dp width keeps item names aligned from row to row.
            Text(
                text = item.quantity.toString() + "×",
                color = nameColor,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.width(36.dp),
            )
            // Modifiers without a name are dropped, so if every name is null the modifier line is
            // not shown.
            val mods: List<String> = item.modifiers.mapNotNull { it.name }
            Column(
                modifier = Modifier.weight(1.0f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = item.displayName,
                    color = nameColor,
                    style = MaterialTheme.typography.bodyMedium,
                )
                if (mods.isNotEmpty()) {
                    Text(
                        text = mods.joinToString(", "),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                // Notes made only of whitespace count as absent and are not shown.
                val notes: String? = item.notes?.takeIf { it.isNotBlank() }
                if (notes != null) {
                    Text(
                        text = notes,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
            // The badge sits between the name column and the price, so the price stays at the
            // right-hand end of the row.
            if (isPaid) {
                Text(
                    text = "Pagado",
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.labelSmall,
                    modifier = Modifier.padding(end = IxnetraTheme.spacing.sm),
                )
            }
            Text(
                text = money(item.totalPesos),
                color = nameColor,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodyMedium,
            )
            // Void and Remove appear only for unpaid items that have an id, so iid is non-null
            // inside this block.
            if (iid != null && !isPaid) {
                TextButton(
                    onClick = remember(session, iid) {
                        VoidItemAction(
                            session,
                            iid,
                            dialogBusy,
                            dialogError,
                            voidingItemId,
                            managerAuthFor,
                        )
                    },
                    content = { Text("Anular") },
                )
                TextButton(
                    onClick = remember(scope, session, order, onOrderChanged, iid) {
                        RemoveItemAction(iid, scope, sending, panelError, onOrderChanged, session, order)
                    },
                    content = { Text("Quitar") },
                )
            }
            // Pay is also hidden once the whole order's paymentStatus equals exactly "PAID", even
            // when this item is not among paidItemIds.
            if (iid != null && order.paymentStatus != "PAID" && !isPaid) {
                TextButton(
                    onClick = remember(scope, session, order, onOrderChanged, iid) {
                        PayItemAction(
                            iid,
                            scope,
                            sending,
                            panelError,
                            onOrderChanged,
                            session,
                            order,
                        )
                    },
                    content = { Text("Pagar") },
                )
            }
        }
    }
}
