package com.ixnetra.pos.ui.mesas

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ixnetra.pos.core.model.TpvOrder
import com.ixnetra.pos.core.model.getTotalPesos
import com.ixnetra.pos.core.model.moneyCents
import com.ixnetra.pos.core.model.pesosToCents
import com.ixnetra.pos.designsystem.components.PrimaryButton
import com.ixnetra.pos.designsystem.theme.IxnetraTheme

@Composable
private fun PerProductMode(order: TpvOrder, busy: Boolean, tipPct: Int, onCharge: (baseCents: Int, itemIds: List<String>) -> Unit) {
    val paid = remember(order) { order.paidItemIds.toSet() }
    // Keyed on order, so a new order object drops the current selection and recomputes the paid
    // set.
    val selected = remember(order) { mutableStateListOf<String>() }

    // Precio por producto en centavos, indexado por id del ítem ("" si no tiene id).
    val itemCents = remember(order) { order.items.associate { (it.id ?: "") to pesosToCents(it.getTotalPesos()) } }
    // Recomputed on every recomposition from the selected ids; an empty selection gives the amount
    // for nothing chosen.
    val selectedCents = perProductChargeCents(itemCents, selected.toSet())
    val tipCents = splitTipCents(selectedCents, tipPct)
    val collectCents = selectedCents + tipCents

    Column {
        LazyColumn(Modifier.heightIn(max = 320.dp)) {
            // Lista de ítems marcables; los ya pagados no se pueden seleccionar.
            items(order.items, key = { it.id ?: it.hashCode().toString() }) { item ->
                val id = item.id ?: return@items
                // Items without an id returned above render as an empty slot, so they can never be
                // charged.
                val isPaid = id in paid
                val checked = id in selected
                Row(
                    Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(8.dp))
                        .clickable(enabled = !isPaid && !busy) {
                            // checked was read at composition, so each tap flips membership once;
                            // the id can never be added twice through this toggle.
                            if (checked) selected.remove(id) else selected.add(id)
                        }
                        .padding(horizontal = 8.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // onCheckedChange is null so the checkbox only shows state; the row's
                    // clickable is the single toggle, which avoids double handling when tapping
                    // the box.
                    Checkbox(checked = checked, onCheckedChange = null, enabled = !isPaid && !busy)
                    Spacer(Modifier.width(8.dp))
                    Text(
                        "${item.quantity} × ${item.name}",
                        Modifier.weight(1f),
                        color = if (isPaid) IxnetraTheme.colors.onSurfaceVariant else IxnetraTheme.colors.onSurface,
                    )
                    if (isPaid) {
                        Text("PAGADO", style = MaterialTheme.typography.labelSmall, color = IxnetraTheme.colors.primary)
                    } else {
                        Text(moneyCents(pesosToCents(item.getTotalPesos())), fontWeight = FontWeight.SemiBold)
                    }
                }
            }
        }
        Spacer(Modifier.height(IxnetraTheme.spacing.md))
        TipBreakdown(selectedCents, tipCents, tipPct)
        PrimaryButton(
            text = "Cobrar ${selected.size} producto${if (selected.size == 1) "" else "s"} • ${moneyCents(collectCents)}",
            onClick = { onCharge(selectedCents, selected.toList()) },
            enabled = selected.isNotEmpty() && !busy,
            fullWidth = true,
        )
    }
}
