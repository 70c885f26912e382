package com.ixnetra.pos.ui.mesas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ixnetra.pos.core.model.TpvOrder
import com.ixnetra.pos.core.model.moneyCents
import com.ixnetra.pos.core.printing.tipOptions
import com.ixnetra.pos.designsystem.theme.IxnetraTheme
import com.ixnetra.pos.ui.checkout.PaymentSession
import kotlinx.coroutines.launch

@Composable
fun SplitBillPanel(
    session: PaymentSession,
    order: TpvOrder,
    totalCents: Int,
    paidSoFarCents: Int,
    tableNumber: String,
    onPaid: () -> Unit,
    onClosed: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Can be zero or negative once payments reach the total; then `allowed` is empty and every
    // mode tab is disabled.
    val remaining = totalCents - paidSoFarCents
    val scope = rememberCoroutineScope()
    val authorized = session.authorized.invoke()
    val printerReady = session.printer.isSelected
    // Splitting needs both an authorized session and a selected printer; either one missing
    // disables all modes.
    val splitAuthorized = authorized && printerReady
    // Modos de división habilitados para esta cuenta.
    val allowed: Set<SplitMode> =
        if (remaining > 0 && splitAuthorized) SplitMode.values().toSet() else emptySet()

    val tipsEnabled = session.settings.invoke().tipsEnabled

    // The initial mode is computed once per composition, so later changes to authorization or to
    // the order items do not switch it.
    var mode by remember {
        mutableStateOf(
            when {
                !splitAuthorized -> SplitMode.EQUALPARTS // sin panel de autorizar, fuera por-producto
                order.items.isNotEmpty() -> SplitMode.PERPRODUCT
                else -> SplitMode.EQUALPARTS
            },
        )
    }
    // Stays 0 unless a percentage was picked while the tip row was shown, so with tips disabled
    // splits carry no tip.
    var tipPct by remember { mutableStateOf(0) }   // 0 = sin propina
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    // Registra una porción en efectivo para la orden y avisa al terminar.
    fun runSplit(amountCents: Int, tipCents: Int) {
        // `busy` is set before launching so the inputs and close button disable at once, blocking
        // a second submit while the first is registering.
        busy = true; error = null
        scope.launch {
            try {
                session.registerCashSplit(order, amountCents, tipCents)
                // Runs only after the cash split is registered; a failure skips it and leaves the
                // panel open.
                onPaid()
            } catch (e: Exception) {
                // A null exception message leaves `error` null, so nothing is shown.
                error = e.message
            } finally {
                // Reset on success and on failure alike so the panel never stays locked.
                busy = false
            }
        }
    }

    Surface(modifier = modifier) {
        Column(
            modifier = Modifier.padding(IxnetraTheme.spacing.xl),
        ) {
            // ── Encabezado ──
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(
                        "Dividir cuenta — Mesa $tableNumber",
                        style = MaterialTheme.typography.headlineMedium,
                        fontWeight = FontWeight.Bold,
                    )
                    Text(
                        "Restan ${moneyCents(remaining)} de ${moneyCents(totalCents)}",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // Closing is blocked while a split is registering.
                IconButton(onClick = onClosed, enabled = !busy) {
                }
            }

            // Aviso: las porciones divididas se cobran en efectivo.
            Text(
                "Los pagos divididos son en efectivo. Para tarjeta, cobra el restante completo en la PAX.",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )

            Spacer(Modifier.height(IxnetraTheme.spacing.lg))

            // ── Selección de modo: TRES pastillas alineadas en una sola fila ──
            Row(
                horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm),
            ) {
                ModeTab(
                    "Por producto", mode == SplitMode.PERPRODUCT, allowed.contains(SplitMode.PERPRODUCT),
                    onClick = { mode = SplitMode.PERPRODUCT },
                )
                ModeTab(
                    "Por personas", mode == SplitMode.EQUALPARTS, allowed.contains(SplitMode.EQUALPARTS),
                    onClick = { mode = SplitMode.EQUALPARTS },
                )
                ModeTab(
                    "Monto", mode == SplitMode.CUSTOMAMOUNT, allowed.contains(SplitMode.CUSTOMAMOUNT),
                    onClick = { mode = SplitMode.CUSTOMAMOUNT },
                )
            }

            Spacer(Modifier.height(IxnetraTheme.spacing.lg))

            // ── Propina ──
            if (tipsEnabled) {
                TipPercentRow(
                    selected = tipPct,
                    options = tipOptions(session.settings.invoke()),
                    enabled = !busy,
                    onSelect = { tipPct = it },
                )
                Spacer(Modifier.height(IxnetraTheme.spacing.lg))
            }

            // ── Contenido del modo ──
            when (mode) {
                SplitMode.PERPRODUCT -> PerProductMode(
                    order = order, busy = busy, tipPct = tipPct,
                    onConfirm = { amount, _ ->
                        runSplit(amount, amount * tipPct / 100)
                    },
                )
                SplitMode.EQUALPARTS -> EqualPartsMode(
                    order = order, totalCents = totalCents, remainingCents = remaining,
                    busy = busy, tipPct = tipPct,
                    onConfirm = { amount, tipAmount, _ ->
                        runSplit(amount, tipAmount)
                    },
                )
                SplitMode.CUSTOMAMOUNT -> CustomAmountMode(
                    remainingCents = remaining, busy = busy, tipPct = tipPct,
                    onConfirm = { amount ->
                        runSplit(amount, amount * tipPct / 100)
                    },
                )
            }

            // The message stays until the next split attempt clears it.
            error?.let {
                Spacer(Modifier.height(IxnetraTheme.spacing.md))
                Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
            }
            if (busy) {
                Spacer(Modifier.height(IxnetraTheme.spacing.md))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    CircularProgressIndicator(
                        modifier = Modifier.width(18.dp).height(18.dp),
                        strokeWidth = 2.dp,
                        color = MaterialTheme.colorScheme.primary,
                    )
                    Spacer(Modifier.width(IxnetraTheme.spacing.sm))
                    Text(
                        "Registrando pago…",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
    }
}
