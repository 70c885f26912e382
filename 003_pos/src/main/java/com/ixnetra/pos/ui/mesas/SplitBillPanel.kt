package com.ixnetra.pos.ui.mesas

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixnetra.pos.core.model.TpvOrder
import com.ixnetra.pos.core.model.amountLeftPesos
import com.ixnetra.pos.core.model.pesosToCents
import com.ixnetra.pos.core.model.totalPesos
import com.ixnetra.pos.ui.checkout.PaymentSession
import com.ixnetra.pos.ui.cocina.isFoodVenue

@Composable
fun SplitBillPanel(order: TpvOrder, session: PaymentSession, tableNumber: String, onPaid: () -> Unit, onClosed: () -> Unit) {
    val totalCents = order.totalPesos.pesosToCents()
    val remainingCents = order.amountLeftPesos.pesosToCents()

    val allowed = remember(order.splitType) { allowedSplitModes(order.splitType) }
    // Keyed on splitType, so the selection resets whenever the order's split type changes.
    var mode by remember(order.splitType) {
        // Starts in per-product mode when that mode is allowed, otherwise in the first allowed
        // one; allowedSplitModes must return at least one mode, since first() throws on an empty
        // list.
        mutableStateOf(if (allowed.contains(SplitMode.PERPRODUCT)) SplitMode.PERPRODUCT else allowed.first())
    }

    // Shared by both paying bodies so either one can lock the backdrop while it works.
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    // Tips are only offered at food venues
    val tipsEnabled = isFoodVenue(session.venue.type)

    // Held here rather than in each body so the chosen tip percentage carries over when switching
    // between per-product and even split.
    var tipPct by remember { mutableStateOf(0) }
    val scope = rememberCoroutineScope()

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.45f))
            .clickable(enabled = !busy) { onClosed() },
        contentAlignment = Alignment.TopStart,
    ) {
        Surface(
            modifier = Modifier
                .align(Alignment.Center)
                .widthIn(min = 480.dp, max = 560.dp)
                .shadow(16.dp, RoundedCornerShape(20.dp))
                .clickable(onClick = {}),
            shape = RoundedCornerShape(20.dp),
            color = MaterialTheme.colorScheme.surface,
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 700.dp)
                    .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(20.dp))
                    .padding(24.dp),
            ) {
                Text(SectionTitle, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
                Spacer(Modifier.height(6.dp))
                // Uses the order's own total text when present, otherwise the numeric peso total.
                Text(TableAmountRemainingFmt.format(order.total ?: order.totalPesos.toString(), order.currency, tableNumber), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)

                Spacer(Modifier.height(14.dp))

                // Selector de modos
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    allowed.forEach { m ->
                        val selected = mode == m
                        FilterChip(
                            selected = selected,
                            onClick = {
                                mode = m
                                error = null
                            },
                            label = { Text(modeLabel(m), fontSize = 12.sp) },
                        )
                    }
                }

                Spacer(Modifier.height(14.dp))

                when (mode) {
                    SplitMode.PERPRODUCT -> SplitByProductBody(
                        order = order,
                        session = session,
                        tipsEnabled = tipsEnabled,
                        tipPct = tipPct,
                        onChangeTipPct = { tipPct = it },
                        busyExternal = busy,
                        onBusyChange = { busy = it },
                        onPaid = onPaid,
                        onClosed = onClosed,
                        onError = { error = it },
                    )

                    SplitMode.EVENLY -> SplitEvenlyBody(
                        order = order,
                        session = session,
                        waiterName = order.waiterNamePosOrApp(),
                        tableNumber = tableNumber,
                        subtotalCents = totalCents,
                        remainingCents = remainingCents,
                        tipsEnabled = tipsEnabled,
                        tipPct = tipPct,
                        onChangeTipPct = { tipPct = it },
                        busy = busy,
                        onBusyChange = { busy = it },
                        onPaid = onPaid,
                        onClosed = onClosed,
                        onError = { error = it },
                    )

                    // The custom body receives no tip, busy or error callbacks, so it never
                    // changes that shared state.
                    SplitMode.CUSTOM -> CustomSplitBody(
                        order = order,
                        onPaid = onPaid,
                        onClosed = onClosed,
                    )
                }
                error?.let { msg ->
                    Spacer(Modifier.height(8.dp))
                    Text(text = msg, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}

/**
 * Exhaustive over SplitMode; a new mode needs a label here.
 */
private fun modeLabel(mode: SplitMode): String =
    when (mode) {
        SplitMode.PERPRODUCT -> ModePerProduct
        SplitMode.EVENLY -> ModeEvenly
        SplitMode.CUSTOM -> ModeCustom
    }
