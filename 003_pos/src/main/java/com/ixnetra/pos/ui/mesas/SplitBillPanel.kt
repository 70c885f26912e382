/*
 * Shows a panel for recording a partial cash payment of an order in one of three ways: chosen
 * products, equal shares of a party, or a typed amount, each with an optional tip percentage.
 * SplitBillPanel holds the shared state: the current mode, the tip percent, the busy flag, the
 * last error and the pending idempotency key. It hands each mode composable the balance and the
 * tip percent. Each mode works out its base amount with the internal helper functions and calls
 * back with it. runSplit builds or reuses a key and calls registerCashSplit on a coroutine. That
 * call posts a RecordPaymentBody through session.api on the IO dispatcher and turns any non-Ok
 * result into an exception whose message is shown.
 */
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.RecordPaymentBody
import com.ixnetra.pos.core.model.TpvOrder
import com.ixnetra.pos.core.model.amountLeftPesos
import com.ixnetra.pos.core.model.displayName
import com.ixnetra.pos.core.model.moneyCents
import com.ixnetra.pos.core.model.newIdempotencyId
import com.ixnetra.pos.core.model.pesosToCents
import com.ixnetra.pos.core.model.totalPesos
import com.ixnetra.pos.core.printing.tipOptions
import com.ixnetra.pos.designsystem.components.PrimaryButton
import com.ixnetra.pos.designsystem.theme.IxnetraTheme
import com.ixnetra.pos.designsystem.theme.success
import com.ixnetra.pos.ui.checkout.PaymentSession
import com.ixnetra.pos.ui.cocina.isFoodVenue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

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
    // Balance still to collect, for example 50000 total minus 20000 paid gives 30000. When it is
    // zero or negative, allowed is empty and every mode tab is disabled.
    val remaining = totalCents - paidSoFarCents
    val scope = rememberCoroutineScope()
    // authorized is a lambda property, so it must be invoked. It is true only when the session
    // token is not blank.
    val authorized = session.authorized.invoke()
    val printerReady = session.settings.invoke().receiptPrinter != null
    // Splitting is offered only when there is a staff token and a receipt printer is configured.
    val splitAuthorized = authorized && printerReady
    // Modos de división habilitados para esta cuenta.
    val allowed: Set<SplitMode> =
        if (remaining > 0 && splitAuthorized) SplitMode.values().toSet() else emptySet()

    val tipsEnabled = session.settings.invoke().tipsEnabled

    // The starting mode is picked once, because remember has no keys; later changes to
    // authorization or to the order's items do not reset it. Without authorization it starts on
    // EQUALPARTS, otherwise on PERPRODUCT when the order has items.
    var mode by remember {
        mutableStateOf(
            when {
                !splitAuthorized -> SplitMode.EQUALPARTS // sin panel de autorizar, fuera por-producto
                order.items.isNotEmpty() -> SplitMode.PERPRODUCT
                else -> SplitMode.EQUALPARTS
            },
        )
    }
    // A single tip percent is shared by all modes and applied as a whole-number percent to
    // whatever base the active mode charges.
    var tipPct by remember { mutableStateOf(0) }   // 0 = sin propina
    var busy by remember { mutableStateOf(false) }
    // Holds the message of the last failed attempt; runSplit clears it when the next attempt
    // starts.
    var error by remember { mutableStateOf<String?>(null) }
    // Clave de idempotencia del último pago no confirmado; se reutiliza si se envía el mismo pago.
    var pendingSplit by remember { mutableStateOf<Pair<String, String>?>(null) }

    // Registra una porción en efectivo para la orden y avisa al terminar.
    fun runSplit(
        amountCents: Int, tipCents: Int,
        paidProductsId: List<String> = emptyList(), partySize: Int? = null, payedFor: Int? = null,
    ) {
        // busy is set before the coroutine starts, so every charge button, stepper and the close
        // button are disabled until the request ends.
        busy = true; error = null
        // The mode is captured now, so switching tabs while the request is in flight does not
        // change the splitType that is sent.
        val splitMode = mode
        // Fingerprint of every argument of the payment, for example
        // "CUSTOMAMOUNT:10000:1000:[]:null:null".
        val attempt = "$splitMode:$amountCents:$tipCents:$paidProductsId:$partySize:$payedFor"
        // The stored key is reused only when the fingerprint matches the last unconfirmed attempt,
        // so a retried identical payment carries the same key. Any change in amount, tip, products
        // or shares gets a fresh id.
        val key = pendingSplit?.takeIf { it.first == attempt }?.second ?: newIdempotencyId()
        // Stored before the request, so after a failure the pair is still there for a retry.
        pendingSplit = attempt to key
        scope.launch {
            try {
                // Suspends until the server answers; it throws IllegalStateException on an HTTP or
                // network error, so onPaid is skipped.
                session.registerCashSplit(order, amountCents, tipCents, splitMode, key, paidProductsId, partySize, payedFor)
                // Cleared only on success, so the next payment, even with identical values, gets a
                // new key.
                pendingSplit = null
                onPaid()
            } catch (e: Exception) {
                error = e.message
            } finally {
                // Runs after both success and failure, so the controls come back either way.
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
                // Closing is blocked while a payment is being registered.
                IconButton(onClick = onClosed, enabled = !busy) {
                    Text("Cerrar")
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
                // A tab is enabled only when its mode is in allowed, but the highlight still
                // follows the current mode even when all tabs are disabled.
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
                // The chosen percent is stored in tipPct, which every mode reads for its preview
                // and passes to runSplit.
                TipPercentRow(
                    selected = tipPct,
                    tipPercents = session.settings.invoke().tipOptions(),
                    enabled = !busy,
                    onSelect = { tipPct = it },
                )
                Spacer(Modifier.height(IxnetraTheme.spacing.lg))
            }

            // ── Contenido del modo ──
            when (mode) {
                // The tip uses the same integer formula as splitTipCents, so the amount sent
                // matches the amount on the button; for example 12345 cents at 15% gives 1851.
                SplitMode.PERPRODUCT -> PerProductMode(
                    order = order, busy = busy, tipPct = tipPct,
                    onCharge = { amount, ids ->
                        runSplit(amount, amount * tipPct / 100, paidProductsId = ids)
                    },
                )
                // The callback passes the charged cents, the shares being paid and the party size;
                // these become equalPartsPayedFor and equalPartsPartySize.
                SplitMode.EQUALPARTS -> EqualPartsMode(
                    order = order, totalCents = totalCents, remainingCents = remaining,
                    busy = busy, tipPct = tipPct,
                    onCharge = { amount, shares, people ->
                        runSplit(amount, amount * tipPct / 100, partySize = people, payedFor = shares)
                    },
                )
                // A custom amount sends no product ids and no party data.
                SplitMode.CUSTOMAMOUNT -> CustomAmountMode(
                    remainingCents = remaining, busy = busy, tipPct = tipPct,
                    onCharge = { amount ->
                        runSplit(amount, amount * tipPct / 100)
                    },
                )
            }

            // The error stays under the mode content until the next attempt clears it.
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

/** Modos de división de la cuenta; el nombre es el `splitType` que recibe el servidor. */
enum class SplitMode { PERPRODUCT, EQUALPARTS, CUSTOMAMOUNT }

/** La sesión tiene un token de personal con el que registrar pagos. */
private val PaymentSession.authorized: () -> Boolean get() = { token.isNotBlank() }

/**
 * Registra en efectivo una porción de [order] ([amountCents] más [tipCents] de propina) con
 * `recordSplitPayment`; lanza una excepción con el mensaje a mostrar si el servidor no la acepta.
 */
private suspend fun PaymentSession.registerCashSplit(
    order: TpvOrder, amountCents: Int, tipCents: Int, splitMode: SplitMode, idempotencyKey: String,
    paidProductsId: List<String>, partySize: Int?, payedFor: Int?,
) {
    // Amount and tip travel as separate cent values. splitType is the enum constant's name, and
    // staffId comes from the session.
    val body = RecordPaymentBody(
        venueId = venue.id, amount = amountCents, tip = tipCents, splitType = splitMode.name,
        staffId = staffId, paidProductsId = paidProductsId, equalPartsPartySize = partySize,
        equalPartsPayedFor = payedFor, idempotencyKey = idempotencyKey,
    )
    // The network call runs on Dispatchers.IO. Ok returns normally, HttpError puts the status code
    // in the message, and NetworkError reports no connection.
    when (val r = withContext(Dispatchers.IO) { api.recordSplitPayment(venue.id, order.id, token, body) }) {
        is ApiResult.Ok -> Unit
        is ApiResult.HttpError -> throw IllegalStateException("No se pudo registrar el pago (${r.code})")
        is ApiResult.NetworkError -> throw IllegalStateException("Sin conexión — no se registró el pago")
    }
}

/** Propina de un pago: [pct] por ciento de [baseCents], sin decimales de centavo. */
internal fun splitTipCents(baseCents: Int, pct: Int): Int = baseCents * pct / 100

/** Suma de los productos elegidos ([selected]) según su precio en centavos. */
internal fun perProductChargeCents(itemCents: Map<String, Int>, selected: Set<String>): Int =
    selected.sumOf { itemCents[it] ?: 0 }

/** Importe de una parte de [totalCents] entre [partySize] personas (la última absorbe el resto). */
internal fun equalShareCents(totalCents: Int, partySize: Int): Int = totalCents / partySize

/** Partes ya cobradas: lo pagado dividido entre el importe de una parte. */
internal fun sharesPaid(totalCents: Int, remainingCents: Int, partySize: Int): Int {
    // One share is the floor of total divided by party size; for example 10001 cents among 3 gives
    // 3333.
    val share = equalShareCents(totalCents, partySize)
    // The paid shares are the floor of the paid amount over one share, clamped to 0..partySize. A
    // share of zero, which happens when the total is smaller than the party size, returns 0
    // instead of dividing by zero. For example, a total of 10000 among 3 with 3334 remaining gives
    // 6666 / 3333 = 2.
    return if (share <= 0) 0 else ((totalCents - remainingCents) / share).coerceIn(0, partySize)
}

/**
 * Importe de cobrar [shares] partes; cuando con ellas se completan todas, se cobra lo que resta
 * para que no quede ningún centavo suelto.
 */
internal fun equalPartsChargeCents(totalCents: Int, remainingCents: Int, partySize: Int, shares: Int): Int {
    // Nothing left means a charge of 0, which disables the charge button in EqualPartsMode.
    if (remainingCents <= 0) return 0
    // When these shares complete the party, the whole remainder is charged so the leftover cent
    // goes to the last payer. For example, 10000 among 3 with nothing paid: 3 shares charge 10000
    // rather than 9999, and 2 shares charge 6666.
    return if (sharesPaid(totalCents, remainingCents, partySize) + shares >= partySize) remainingCents
    else (equalShareCents(totalCents, partySize) * shares).coerceAtMost(remainingCents)
}

/**
 * Lets staff tick unpaid items of the order and charge their summed price, with the tip added on
 * top.
 */
@Composable
private fun PerProductMode(order: TpvOrder, busy: Boolean, tipPct: Int, onCharge: (baseCents: Int, itemIds: List<String>) -> Unit) {
    // Both the paid set and the selection are rebuilt when a different order instance arrives, so
    // a new order starts with nothing ticked.
    val paid = remember(order) { order.paidItemIds.toSet() }
    val selected = remember(order) { mutableStateListOf<String>() }

    // Precio por producto en centavos, indexado por id del ítem ("" si no tiene id).
    val itemCents = remember(order) { order.items.associate { (it.id ?: "") to pesosToCents(it.totalPesos) } }
    // Recomputed on every recomposition because the selection is a snapshot list; toggling a row
    // updates the total at once.
    val selectedCents = perProductChargeCents(itemCents, selected.toSet())
    val tipCents = splitTipCents(selectedCents, tipPct)
    val collectCents = selectedCents + tipCents

    Column {
        // The list is capped at 320dp, so long orders scroll inside the panel.
        LazyColumn(Modifier.heightIn(max = 320.dp)) {
            // Lista de ítems marcables; los ya pagados no se pueden seleccionar.
            itemsIndexed(order.items, key = { index, it -> it.id ?: "#$index" }) { _, item ->
                val id = item.id ?: return@itemsIndexed
                // Items already paid are greyed out, marked PAGADO and cannot be ticked.
                val isPaid = id in paid
                val checked = id in selected
                Row(
                    Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(8.dp))
                        .clickable(enabled = !isPaid && !busy) {
                            // The whole row toggles the selection, because the checkbox itself has
                            // no change handler.
                            if (checked) selected.remove(id) else selected.add(id)
                        }
                        .padding(horizontal = 8.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Checkbox(checked = checked, onCheckedChange = null, enabled = !isPaid && !busy)
                    Spacer(Modifier.width(8.dp))
                    Text(
                        "${item.quantity} × ${item.displayName}",
                        Modifier.weight(1f),
                        color = if (isPaid) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.onSurface,
                    )
                    if (isPaid) {
                        Text("PAGADO", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.primary)
                    } else {
                        Text(moneyCents(pesosToCents(item.totalPesos)), fontWeight = FontWeight.SemiBold)
                    }
                }
            }
        }
        Spacer(Modifier.height(IxnetraTheme.spacing.md))
        TipBreakdown(selectedCents, tipCents, tipPct)
        // Enabled only with at least one item ticked. It passes the base cents and the ids, and
        // runSplit adds the tip.
        PrimaryButton(
            text = "Cobrar ${selected.size} producto${if (selected.size == 1) "" else "s"} • ${moneyCents(collectCents)}",
            onClick = { onCharge(selectedCents, selected.toList()) },
            enabled = selected.isNotEmpty() && !busy,
            fullWidth = true,
        )
    }
}

/** Cobro a partes iguales: selector de personas y de partes a cobrar, importes y botón de cobro. */
@Composable
private fun EqualPartsMode(
    order: TpvOrder,
    totalCents: Int,
    remainingCents: Int,
    busy: Boolean,
    tipPct: Int,
    onCharge: (Int, Int, Int) -> Unit,
) {
    // The party size starts at the order's covers, or 2 when there are none, clamped to 2..20. It
    // resets only when the order's lastSplitType changes.
    var partySize by remember(order.lastSplitType) {
        mutableStateOf((order.covers ?: 2).coerceIn(2, 20))
    }
    // The shares to charge reset to 1 whenever the party size changes.
    var shares by remember(partySize) { mutableStateOf(1) }

    // Las partes pagables dependen del partySize vigente: nunca se ofrecen más partes
    // que las que quedan por pagar.
    val paidShares = sharesPaid(totalCents, remainingCents, partySize)
    // At least 1, so the stepper always has a value even when every share is already paid.
    val sharesLeft = (partySize - paidShares).coerceAtLeast(1)
    // After a payment the stored shares may exceed what is left. The capped value is used for
    // display and charging without being written back.
    val capped = shares.coerceAtMost(sharesLeft)
    // For example, 9000 among 3 with 6000 remaining and 1 share gives 3000; with 2 shares the
    // party is completed, so it gives the full 6000.
    val chargeCents = equalPartsChargeCents(totalCents, remainingCents, partySize, capped)
    val shareCents = equalShareCents(totalCents, partySize)
    // Propina prevista del pago (por parte): base = subtotal del pago, se suma al cobro.
    val tipCents = splitTipCents(chargeCents, tipPct)
    val collectCents = chargeCents + tipCents

    Column {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Personas", modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
            // The steppers keep the party size within the same 2..20 range as the initial value.
            OutlinedButton(
                onClick = { if (partySize > 2) partySize -= 1 },
                // Con una parte ya pagada el número de personas queda bloqueado.
                enabled = paidShares == 0 && !busy,
            ) { Text("−") }
            Text(
                "$partySize",
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleLarge,
                modifier = Modifier.padding(horizontal = IxnetraTheme.spacing.lg),
            )
            OutlinedButton(
                onClick = { if (partySize < 20) partySize += 1 },
                enabled = paidShares == 0 && !busy,
            ) { Text("+") }
        }
        // Shows progress once sharesPaid finds at least one share covered by the amount already
        // paid.
        if (paidShares > 0) {
            Text(
                "$paidShares de $partySize partes pagadas",
                style = MaterialTheme.typography.labelSmall,
                color = success,
            )
        }
        Spacer(Modifier.height(IxnetraTheme.spacing.md))
        Text(
            "Cada parte: ${moneyCents(shareCents)}",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.height(IxnetraTheme.spacing.sm))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Cobrar partes", modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
            // The steppers act on the displayed capped value rather than the stored one, so one
            // tap always moves the visible number by one.
            OutlinedButton(onClick = { if (capped > 1) shares = capped - 1 }, enabled = capped > 1 && !busy) { Text("−") }
            Text(
                "$capped",
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleLarge,
                modifier = Modifier.padding(horizontal = IxnetraTheme.spacing.lg),
            )
            OutlinedButton(onClick = { if (capped < sharesLeft) shares = capped + 1 }, enabled = capped < sharesLeft && !busy) { Text("+") }
        }
        Spacer(Modifier.height(IxnetraTheme.spacing.md))
        TipBreakdown(chargeCents, tipCents, tipPct)
        // Disabled when the computed charge is 0, which happens when nothing remains.
        PrimaryButton(
            text = "Cobrar $capped parte${if (capped == 1) "" else "s"} • ${moneyCents(collectCents)}",
            onClick = { onCharge(chargeCents, capped, partySize) },
            enabled = chargeCents > 0 && !busy,
            fullWidth = true,
        )
    }
}

// ---------------------------------------------------------------------------------------------
// Modo: monto personalizado.
// ---------------------------------------------------------------------------------------------

@Composable
private fun CustomAmountMode(
    remainingCents: Int,
    busy: Boolean,
    tipPct: Int,
    onCharge: (Int) -> Unit,
) {
    // The typed text survives recompositions while this mode is shown.
    var text by remember { mutableStateOf("") }
    // Accept both ',' and '.' as the decimal separator.
    val typedPesos = text.replace(',', '.').toDoubleOrNull()
    // Text that does not parse counts as 0 cents, which is never valid. For example, "150,50"
    // becomes 150.50 pesos.
    val typedCents = typedPesos?.let { pesosToCents(it) } ?: 0
    // Valid only from 1 cent up to the remaining balance; with 30000 remaining, 15050 is accepted
    // and 30001 is not.
    val valid = typedCents in 1..remainingCents
    val tip = splitTipCents(typedCents, tipPct)
    val charge = typedCents + tip

    Column {
        OutlinedTextField(
            value = text,
            onValueChange = { text = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Monto a pagar (restante ${moneyCents(remainingCents)})") },
            isError = text.isNotBlank() && !valid,
            singleLine = true,
        )
        // Only the over-limit case gets a message; zero or unparseable input just marks the field
        // as an error.
        if (text.isNotBlank() && typedCents > remainingCents) {
            Text(
                text = "No puede exceder el restante",
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.labelSmall,
            )
        }
        Spacer(Modifier.height(IxnetraTheme.spacing.lg))
        Row(
            horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm),
        ) {
            // Integer half of the remaining cents, so 30001 gives 15000, shown as "150.00".
            // String.format uses the default locale, which may write a comma, and the parser above
            // accepts that.
            TextButton(
                onClick = {
                    val halfPesos = (remainingCents / 2) / 100.0
                    text = halfPesos.let { "%.2f".format(it) }
                },
                enabled = !busy,
            ) { Text("Mitad") }
            // Fills in the full remaining balance with two decimals.
            TextButton(
                onClick = {
                    text = remainingCents.let { "%.2f".format(it / 100.0) }
                },
                enabled = !busy,
            ) { Text("Todo") }
        }
        Spacer(Modifier.height(IxnetraTheme.spacing.sm))
        // The breakdown appears only for a valid amount, and the button shows the amount with the
        // tip included.
        if (valid) TipBreakdown(typedCents, tip, tipPct)
        PrimaryButton(
            text = if (valid) "Cobrar ${moneyCents(charge)}" else "Cobrar",
            onClick = { onCharge(typedCents) },
            enabled = valid && !busy,
            fullWidth = true,
        )
    }
}

/** Resumen de propina: Cuenta + Propina X%, con el monto de la propina a la derecha. */
@Composable
private fun TipBreakdown(billCents: Int, tipCents: Int, tipPct: Int) {
    // Nothing is drawn when the tip is zero, whether from "no tip" or from truncation; for example
    // 5 cents at 10% gives 0.
    if (tipCents <= 0) return
    Row(
        Modifier.fillMaxWidth().padding(bottom = IxnetraTheme.spacing.sm),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Shows the base amount and the percent on the left, with the tip amount pushed to the
        // right by SpaceBetween.
        Text(
            text = "Cuenta ${com.ixnetra.pos.core.model.moneyCents(billCents)}  +  Propina $tipPct%",
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(
            text = com.ixnetra.pos.core.model.moneyCents(tipCents),
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/**
 * A pill used both for the split-mode tabs and for the tip percent chips.
 */
@Composable
private fun ModeTab(label: String, active: Boolean, enabled: Boolean, onClick: () -> Unit) {
    val bg =
        if (active) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceContainer
    Box(
        Modifier
            .clip(RoundedCornerShape(50))
            .background(bg)
            .clickable(enabled = enabled) { onClick() }
            .padding(horizontal = IxnetraTheme.spacing.lg, vertical = IxnetraTheme.spacing.sm),
    ) {
        Text(
            text = label,
            style = MaterialTheme.typography.bodyMedium,
            color = when {
                // The active styling is checked first, so a selected tab keeps its highlight even
                // when disabled.
                active -> MaterialTheme.colorScheme.onPrimary
                !enabled -> MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.4f)
                else -> MaterialTheme.colorScheme.onSurface
            },
            fontWeight = if (active) FontWeight.SemiBold else FontWeight.Normal,
        )
    }
}

// Row of tip percentage tabs; a percentage of 0 is shown as "no tip".
@Composable
private fun TipPercentRow(
    selected: Int,
    tipPercents: List<Int>,
    enabled: Boolean,
    onSelect: (Int) -> Unit,
) {
    // A label above a row of pills, one per configured percent, in the order the settings list
    // them.
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text(
            text = "Propina",
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.height(IxnetraTheme.spacing.xs))
        Row(
            horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm),
            verticalAlignment = Alignment.Top,
        ) {
            // Pills are matched to the selection by value; a list without 0 has no "Sin propina"
            // pill, and then no pill is active while tipPct is still at its starting value of 0.
            tipPercents.forEach { p ->
                val label = if (p == 0) "Sin propina" else "$p%"
                ModeTab(
                    label = label,
                    active = selected == p,
                    enabled = enabled,
                    onClick = { onSelect(p) },
                )
            }
        }
    }
}
