/*
 * Builds the pieces of a bill-splitting panel for a table order. One piece is a list of product
 * rows that can be toggled for payment. Another is an equal-parts mode that works out a cash share
 * from how many people pay now and how many parts remain. The last is a custom-amount mode that
 * parses a typed amount and clamps it to the outstanding balance. All money is handled as integer
 * cents, and charging is passed to caller callbacks. The busy flag locks most controls while a
 * charge is in progress.
 */
package com.ixnetra.pos.ui.mesas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixnetra.pos.core.model.TpvOrder
import com.ixnetra.pos.core.model.TpvOrderItem
import com.ixnetra.pos.core.model.getDisplayName
import com.ixnetra.pos.core.model.moneyCents
import kotlin.math.roundToInt

// Items without an id fall back to their display name, plus their position, as the list key.
private fun perProductItemKey(it: TpvOrderItem): String = it.id ?: it.getDisplayName()

/**
 * Items with an id use it as is; those without get the index added, so two unnamed items called
 * "Café" at positions 1 and 3 become "Café#1" and "Café#3" instead of clashing.
 */
private fun perProductRowKey(it: TpvOrderItem, index: Int): String =
    if (it.id != null) perProductItemKey(it) else "${perProductItemKey(it)}#$index"

/**
 * Adds one lazy row per order item; the caller owns selected, and tapping a row adds or removes
 * its key there.
 */
private fun LazyListScope.perProductItems(
    order: TpvOrder,
    paid: Set<String>,
    selected: SnapshotStateList<String>,
    busy: Boolean,
) {
    // Keys come from perProductRowKey, so they match the strings held in paid and selected.
    itemsIndexed(
        order.items,
        key = { index, it -> perProductRowKey(it, index) },
    ) { index, item ->
        val key = perProductRowKey(item, index)
        // A row counts as paid if the item itself says so or its key is in paid, and such rows,
        // like all rows while busy, cannot be toggled.
        ItemRow(
            item = item,
            isPaid = item.isPaid || key in paid,
            selected = key in selected,
            enabled = !busy && !item.isPaid && key !in paid,
            onToggle = {
                if (key in selected) selected.remove(key) else selected.add(key)
            },
        )
    }
}

@Composable
private fun EqualPartsMode(
    order: TpvOrder,
    totalCents: Int,
    remainingCents: Int,
    busy: Boolean,
    tipPct: Int,
    onCharge: (chargeCents: Int, partySize: Int, capped: Int) -> Unit,
) {
    // partySize is the number of people paying now; shares is the number of parts left to pay
    // later.
    var partySize by remember { mutableStateOf(1) }
    var shares by remember { mutableStateOf(1) }

    Text("¿Cuántas personas pagan su parte en efectivo ahora?", color = Cocoa500, fontSize = 13.sp)

    Spacer(Modifier.height(10.dp))

    PartyStepper(
        value = partySize,
        onChange = { partySize = it },
        enabled = !busy,
    )

    // The warning appears only when one person pays and shows the full remaining balance.
    if (partySize == 1) {
        Spacer(Modifier.height(8.dp))

        Text(
            "⚠\uFE0F El resto (${moneyCents(remainingCents)}) deberá cobrarse después. " +
                "Si no puedes entregarles la cuenta ahora, mejor cóbrales con tarjeta.",
            color = Cocoa500,
        )
    }

    Spacer(Modifier.height(12.dp))
    Text("¿Cuántas partes quedan después?", color = Cocoa500, fontSize = 13.sp)

    PartyStepper(
        value = shares,
        onChange = { shares = it },
    )

    val partsAfter = partySize + shares

    // Integer division truncates, so with 1000 cents remaining, one payer and two later parts, the
    // charge is 1000 * 1 / 3 = 333.
    val chargeCents = remainingCents * partySize / partsAfter

    // With at least one later share the charge is already below the balance, so capped only
    // differs from chargeCents if the ratio reaches one.
    val capped = chargeCents.coerceAtMost(remainingCents)

    Spacer(Modifier.height(12.dp))
    // Stays disabled while the computed charge is zero, for example when nothing remains.
    Button(
        onClick = {
            onCharge(chargeCents, partySize, capped)
        },
        enabled = !busy && chargeCents > 0,
        modifier = Modifier.fillMaxWidth(),
    ) {
        Text("Cobrar ${moneyCents(chargeCents)} en efectivo")
    }
}

@Composable
private fun CustomAmountMode(
    remainingCents: Int,
    busy: Boolean,
    tipPct: Int,
    onCharge: (amountCents: Int) -> Unit,
) {
    // The raw text is kept across recompositions, and the amount is parsed from it on every pass.
    val text = remember { mutableStateOf("") }
    // A comma is treated as the decimal point, so "12,34" becomes 1234 cents; empty or unparsable
    // text such as "1.2.3" gives 0.
    var amountCents = (text.value.replace(',', '.').toDoubleOrNull()?.times(100)?.roundToInt() ?: 0)
        .coerceAtLeast(0)
    val capped = amountCents > remainingCents
    // Amounts over the balance are clamped to it, and the flag drives the red warning below.
    if (capped) {
        amountCents = remainingCents
    }

    OutlinedTextField(
        value = text.value,
        onValueChange = { new -> text.value = new.filter { it.isDigit() || it == '.' || it == ',' } },
        label = { Text("Monto a cobrar (máx ${moneyCents(remainingCents)})") },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        modifier = Modifier.fillMaxWidth(),
    )

    Spacer(Modifier.height(8.dp))
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth()) {
        // Fills in the whole outstanding balance.
        TextButton(
            onClick = { text.value = (remainingCents / 100.0).toString() },
            enabled = !busy && remainingCents > 0,
            modifier = Modifier.weight(1f),
        ) {
            Text(moneyCents(remainingCents), maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        // Fills in half of the outstanding balance.
        TextButton(
            onClick = { text.value = (remainingCents / 200.0).toString() },
            enabled = !busy && remainingCents > 100,
            modifier = Modifier.weight(1f),
        ) {
            Text(moneyCents(remainingCents / 2))
        }
    }
    if (capped) {
        Spacer(Modifier.height(4.dp))
        Text(
            "No puede ser mayor al restante (${moneyCents(remainingCents)}).",
            color = DangerRed,
            fontSize = 12.sp,
        )
    }

    Spacer(Modifier.height(12.dp))
    // Charges the already clamped amount, never more than the remaining balance.
    Button(
        onClick = { onCharge(amountCents) },
        enabled = !busy && amountCents > 0,
        modifier = Modifier.fillMaxWidth(),
    ) {
        Text("Cobrar ${moneyCents(amountCents)} en efectivo")
    }
}
