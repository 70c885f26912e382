/*
 * Drives the Caja tab from a CajaState held in Compose state, which picks what the screen shows:
 * loading, the form to open a shift, the open shift with its actions, or a finished cut. Each
 * action launches a coroutine on the screen's scope that calls the session API on Dispatchers.IO
 * and writes the result back into that state or into separate error and notice messages. A Z cut
 * goes from CorteForm through submitCorte, then clears the X reading, reloads the history and
 * prints. The pending-sync card and the shift history show whatever the shift state is; the
 * history loads on its own.
 */
package com.ixnetra.pos.ui.caja

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.ShiftData
import com.ixnetra.pos.core.model.ShiftListItem
import com.ixnetra.pos.core.model.money
import com.ixnetra.pos.core.model.pesos
import com.ixnetra.pos.core.printing.CorteData
import com.ixnetra.pos.core.printing.CorteMethodLine
import com.ixnetra.pos.core.util.isoFromEpochMillis
import com.ixnetra.pos.core.util.localDateTimeLabel
import com.ixnetra.pos.core.util.nowEpochMillis
import com.ixnetra.pos.core.util.parseIsoMillis
import com.ixnetra.pos.core.util.startOfDayMillis
import com.ixnetra.pos.designsystem.components.IxnetraDialog
import com.ixnetra.pos.designsystem.components.IxnetraPillTextField
import com.ixnetra.pos.designsystem.components.PrimaryButton
import com.ixnetra.pos.designsystem.theme.IxnetraTheme
import com.ixnetra.pos.designsystem.theme.nitidoCanvas
import com.ixnetra.pos.designsystem.theme.nitidoElevated
import com.ixnetra.pos.ui.checkout.PaymentSession
import com.ixnetra.pos.ui.horarios.apiErrorText
import com.ixnetra.pos.ui.ventas.paymentMethodLabel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Pestaña Caja: apertura del turno con su fondo, entradas y salidas de efectivo, lectura X,
 * corte Z, cobros sin conexión pendientes e historial de turnos.
 */
@Composable
fun CajaScreen(session: PaymentSession) {
    // Starts as Loading and stays there until the first refresh in the LaunchedEffect below
    // replaces it.
    val state = remember { mutableStateOf<CajaState>(CajaState.Loading) }
    // Error and notice are separate lines shown at the top; most actions clear the error before
    // starting, but the notice stays until replaced.
    val actionError = remember { mutableStateOf<String?>(null) }
    val notice = remember { mutableStateOf<String?>(null) }
    // showCorteForm only reveals the cut form; corteBusy is set true before the submit coroutine
    // starts and is reset through the setter handed to submitCorte.
    val showCorteForm = remember { mutableStateOf(false) }
    val corteBusy = remember { mutableStateOf(false) }
    // true = entrada de efectivo, false = salida; null = sin diálogo.
    val movement = remember { mutableStateOf<Boolean?>(null) }
    // Last X reading shown under the shift card; null hides it, and a successful Z cut clears it.
    val xReport = remember { mutableStateOf<CorteData?>(null) }
    // Bumped after a Z cut so ShiftHistory's LaunchedEffect, keyed on it, reloads the list.
    val historyKey = remember { mutableStateOf(0) }
    val scope = rememberCoroutineScope()

    // Keyed on the venue id: switching venue reruns the shift refresh and recounts pending offline
    // payments.
    LaunchedEffect(session.venue.id) {
        refreshAfterOpen(session, state)
        session.sync.refreshCount()
    }

    Column(
        Modifier.fillMaxSize().background(nitidoCanvas(MaterialTheme.colorScheme))
            .verticalScroll(rememberScrollState()).padding(IxnetraTheme.spacing.xxxl),
        verticalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.lg),
    ) {
        Text("Caja", style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
        actionError.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        notice.value?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
        // The state is read once into s, so branches use that value; lambdas that run later read
        // state.value again.
        when (val s = state.value) {
            CajaState.Loading -> Row(verticalAlignment = Alignment.CenterVertically) {
                CircularProgressIndicator()
                Spacer(Modifier.width(IxnetraTheme.spacing.md))
                Text("Cargando turno…")
            }
            is CajaState.Closed -> OpenShiftCard(s.error) { cash ->
                actionError.value = null
                // Runs on the composition's scope, so the call is cancelled if the screen leaves
                // composition.
                scope.launch { openCajaShift(session, cash, state, actionError) }
            }
            is CajaState.Open -> {
                ShiftCard(s.shift)
                FlowRow(horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm)) {
                    OutlinedButton(onClick = { movement.value = true }) { Text("Entrada de efectivo") }
                    OutlinedButton(onClick = { movement.value = false }) { Text("Salida de efectivo") }
                    // The result goes straight into xReport; if runXReport returns null because no
                    // shift is open after its refresh, any earlier reading disappears.
                    OutlinedButton(onClick = {
                        actionError.value = null
                        scope.launch { xReport.value = runXReport(session, state, notice) }
                    }) { Text("Lectura X") }
                    // Only shows the form; nothing is sent until the cashier confirms an amount.
                    PrimaryButton("Corte Z", onClick = { actionError.value = null; showCorteForm.value = true })
                }
                xReport.value?.let { CorteCard(it) }
                if (showCorteForm.value) {
                    // The busy flag is set before launching so the confirm button shows loading
                    // and Cancel is disabled while the request runs.
                    CorteForm(corteBusy.value, onCancel = { showCorteForm.value = false }) { declared, notes ->
                        corteBusy.value = true
                        scope.launch {
                            // Setters are passed as lambdas so submitCorte can hide the form,
                            // replace the state, report an error and clear the busy flag itself.
                            submitCorte(
                                session, declared, notes, s.shift,
                                { showCorteForm.value = it }, { state.value = it },
                                { actionError.value = it }, { corteBusy.value = it },
                            )
                            // Checked after submitCorte returns: only if the state became Corte
                            // are the X reading cleared, the history reloaded and the cut printed;
                            // otherwise the open shift stays on screen with any error.
                            if (state.value is CajaState.Corte) {
                                xReport.value = null
                                historyKey.value++
                                printCajaCorte(session, state.value)
                            }
                        }
                    }
                }
            }
            is CajaState.Corte -> {
                // The finished cut stays on screen until Listo; Imprimir corte can reprint it any
                // number of times.
                CorteCard(s.corte)
                Row(horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm)) {
                    OutlinedButton(onClick = { scope.launch { printCajaCorte(session, s) } }) { Text("Imprimir corte") }
                    // Listo reloads through refreshAfterOpen, leaving the Corte view.
                    PrimaryButton("Listo", onClick = { scope.launch { refreshAfterOpen(session, state) } })
                }
            }
        }
        // Always shown, whatever the shift state, so offline payments can be synced even with no
        // shift open.
        PendingSyncCard(session) { scope.launch { syncAndCount(session) } }
        // historyKey is the reload trigger; the history picks its own date range.
        ShiftHistory(session, historyKey.value)
    }

    // Declared outside the Column so the dialog overlays the screen; null means no dialog, true an
    // entry, false an exit.
    movement.value?.let { isIn ->
        CashMovementDialog(isIn, onDismiss = { movement.value = null }) { amount, note ->
            movement.value = null
            // Taken at confirm time; null if the state is no longer Open, and recordMovement
            // receives that null as is.
            val shift = (state.value as? CajaState.Open)?.shift
            scope.launch {
                actionError.value = null
                // recordMovement returns a message and a success flag; the flag decides whether
                // the message goes to the notice or the error line.
                val msg = withContext(Dispatchers.IO) { recordMovement(session, shift, isIn, amount, note) }
                if (msg.second) notice.value = msg.first else actionError.value = msg.first
            }
        }
    }
}

/** Recarga el turno actual: abierto si el servidor tiene uno, cerrado si no. */
internal suspend fun cajaScreenRefresh(session: PaymentSession, state: MutableState<CajaState>) {
    // Ok with a null value means no current shift, giving Closed with no error; an HTTP failure
    // keeps the status code in the message, e.g. "(404)".
    state.value = when (val r = withContext(Dispatchers.IO) { session.api.currentShift(session.venue.id, session.token) }) {
        is ApiResult.Ok -> r.value?.let { CajaState.Open(it) } ?: CajaState.Closed()
        is ApiResult.HttpError -> CajaState.Closed("No se pudo cargar el turno (${r.code})")
        is ApiResult.NetworkError -> CajaState.Closed("Sin conexión")
    }
}

/** Etiqueta de un método de pago en el corte, como la nombran los reportes. */
internal fun corteMethodLabel(method: String): String = paymentMethodLabel(method)

/**
 * Entrada o salida de efectivo. Si la caja no tiene sesión abierta, la abre antes con el fondo
 * del turno. Devuelve el mensaje y si salió bien.
 */
private suspend fun recordMovement(
    session: PaymentSession,
    shift: ShiftData?,
    isIn: Boolean,
    amount: Double,
    note: String,
): Pair<String, Boolean> {
    // A drawer session is opened only when this check succeeds and reports none open; if the check
    // itself fails, the movement is attempted directly.
    val open = hasOpenCashDrawerSession(session)
    if (open is ApiResult.Ok && !open.value) {
        // The drawer is opened with the shift's starting cash as its fund.
        val r = openCashDrawer(session, shift?.startingCash.pesos, null)
        if (r !is ApiResult.Ok) return errorText(r, "No se pudo abrir la caja") to false
    }
    // On success the message reads like "Salida de <amount> registrada", with the amount formatted
    // by money.
    val r = recordCashMovement(isIn, session, amount, note, null)
    if (r !is ApiResult.Ok) return errorText(r, "No se pudo registrar el movimiento") to false
    return "${if (isIn) "Entrada" else "Salida"} de ${money(amount)} registrada" to true
}

/**
 * HTTP errors append the API's error text and network errors put "Sin conexión" first; the Ok case
 * only completes the when, since the shown callers pass it only non-Ok results.
 */
private fun errorText(r: ApiResult<*>, prefix: String): String = when (r) {
    is ApiResult.HttpError -> "$prefix: ${apiErrorText(r)}"
    is ApiResult.NetworkError -> "Sin conexión — $prefix"
    is ApiResult.Ok -> prefix
}

/** Lectura X: totales del turno en curso, sin cerrarlo, impresa si hay impresora. */
private suspend fun runXReport(
    session: PaymentSession,
    state: MutableState<CajaState>,
    notice: MutableState<String?>,
): CorteData? {
    // Refreshes first so the totals are current; if the shift is no longer open, it returns null
    // and nothing is printed.
    refreshCaja(session, state)
    val shift = (state.value as? CajaState.Open)?.shift ?: return null
    // A failed summary yields an empty method list, and CorteCard then falls back to the plain
    // cash and card lines.
    val summary = withContext(Dispatchers.IO) { loadXReportSummary(session, shift) }
    val methods = (summary as? ApiResult.Ok)?.value?.paymentMethods
        ?.map { CorteMethodLine(corteMethodLabel(it.method), it.total.pesos) }.orEmpty()
    // Expected cash is the starting fund plus cash payments, e.g. 500 + 1,200 = 1,700; cash
    // entries and exits from the dialog are not part of this sum.
    val expected = shift.startingCash.pesos + shift.totalCashPayments.pesos
    // readOnly with declared and difference at zero marks this as a reading, so CorteCard hides
    // the declared, difference and notes lines.
    val xr = CorteData(
        venueName = session.venue.name,
        startedAt = shift.startTime,
        startingCash = shift.startingCash.pesos,
        totalSales = shift.totalSales.pesos,
        totalCash = shift.totalCashPayments.pesos,
        totalCard = shift.totalCardPayments.pesos,
        totalTips = shift.totalTips.pesos,
        totalOrders = shift.totalOrders ?: 0,
        cashDeclared = 0.0,
        cashExpected = expected,
        difference = 0.0,
        paymentMethods = methods,
        readOnly = true,
    )
    // The notice depends only on whether a receipt printer is configured and is set before the
    // print call.
    notice.value = if (session.settings().receiptPrinter == null) "Lectura X lista (sin impresora configurada)"
    else "Lectura X enviada a la impresora"
    printXrReport(session, xr)
    return xr
}

@Composable
private fun CajaCard(content: @Composable () -> Unit) {
    // Width is capped at 720dp so cards don't stretch across wide tablets.
    Surface(
        Modifier.widthIn(max = 720.dp).fillMaxWidth(),
        shape = RoundedCornerShape(IxnetraTheme.cornerRadius.xl),
        color = nitidoElevated(MaterialTheme.colorScheme),
    ) { Column(Modifier.padding(IxnetraTheme.spacing.xl)) { content() } }
}

@Composable
private fun Line(label: String, value: String, bold: Boolean = false) {
    Row(Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
        Text(label, Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(value, fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal)
    }
}

/**
 * A null or unparsable time shows as "—".
 */
private fun timeLabel(iso: String?): String = parseIsoMillis(iso)?.let { localDateTimeLabel(it) } ?: "—"

@Composable
private fun OpenShiftCard(error: String?, onOpen: (Double) -> Unit) {
    val cash = remember { mutableStateOf("") }
    // Accepts a comma decimal separator: "150,5" becomes 150.5; blank or other text gives null and
    // disables the button.
    val amount = cash.value.trim().replace(",", ".").toDoubleOrNull()
    CajaCard {
        Text("Sin turno abierto", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        Spacer(Modifier.height(IxnetraTheme.spacing.md))
        IxnetraPillTextField(cash.value, { cash.value = it }, "0.00", label = "Fondo inicial", keyboardType = KeyboardType.Decimal)
        Spacer(Modifier.height(IxnetraTheme.spacing.md))
        // Zero is allowed as a starting fund; negative amounts keep the button disabled.
        PrimaryButton("Abrir turno", onClick = { amount?.let(onOpen) }, enabled = amount != null && amount >= 0)
    }
}

@Composable
private fun ShiftCard(shift: ShiftData) {
    CajaCard {
        Text("Turno abierto", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        Line("Apertura", timeLabel(shift.startTime))
        Line("Fondo inicial", money(shift.startingCash.pesos))
        Line("Ventas", money(shift.totalSales.pesos))
        Line("Efectivo", money(shift.totalCashPayments.pesos))
        Line("Tarjeta", money(shift.totalCardPayments.pesos))
        Line("Propinas", money(shift.totalTips.pesos))
        Line("Órdenes", (shift.totalOrders ?: 0).toString())
        // The same expected-cash sum as runXReport, shown live from the current shift.
        Line("Efectivo esperado", money(shift.startingCash.pesos + shift.totalCashPayments.pesos), bold = true)
    }
}

@Composable
private fun CorteCard(corte: CorteData) {
    CajaCard {
        Text(if (corte.readOnly) "Lectura X" else "Corte Z", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        Line("Apertura", timeLabel(corte.startedAt))
        Line("Fondo inicial", money(corte.startingCash))
        // When the per-method breakdown has any lines, it replaces the plain cash and card lines.
        if (corte.paymentMethods.isNotEmpty()) corte.paymentMethods.forEach { Line(it.label, money(it.amount)) }
        else { Line("Efectivo", money(corte.totalCash)); Line("Tarjeta", money(corte.totalCard)) }
        Line("Propinas", money(corte.totalTips))
        Line("Órdenes", corte.totalOrders.toString())
        Line("Total ventas", money(corte.totalSales), bold = true)
        Line("Esperado en caja", money(corte.cashExpected), bold = true)
        if (!corte.readOnly) {
            Line("Declarado", money(corte.cashDeclared))
            // Zero or positive differences get an explicit "+"; negative ones carry whatever sign
            // money gives them.
            Line("Diferencia", (if (corte.difference >= 0) "+" else "") + money(corte.difference), bold = true)
            corte.notes?.let { Line("Notas", it) }
        }
    }
}

@Composable
private fun CorteForm(busy: Boolean, onCancel: () -> Unit, onConfirm: (Double, String) -> Unit) {
    val declared = remember { mutableStateOf("") }
    val notes = remember { mutableStateOf("") }
    // Any parsable number enables Confirmar corte, including zero, unlike the cash dialog, which
    // needs a positive amount.
    val amount = declared.value.trim().replace(",", ".").toDoubleOrNull()
    CajaCard {
        Text("Corte Z: cuenta el efectivo de la caja", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(IxnetraTheme.spacing.md))
        IxnetraPillTextField(declared.value, { declared.value = it }, "0.00", label = "Efectivo declarado", keyboardType = KeyboardType.Decimal)
        Spacer(Modifier.height(IxnetraTheme.spacing.sm))
        IxnetraPillTextField(notes.value, { notes.value = it }, "Opcional", label = "Notas")
        Spacer(Modifier.height(IxnetraTheme.spacing.md))
        Row(horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm)) {
            TextButton(onClick = onCancel, enabled = !busy) { Text("Cancelar") }
            PrimaryButton("Confirmar corte", onClick = { amount?.let { onConfirm(it, notes.value) } }, enabled = amount != null, loading = busy)
        }
    }
}

@Composable
private fun CashMovementDialog(isIn: Boolean, onDismiss: () -> Unit, onConfirm: (Double, String) -> Unit) {
    val amount = remember { mutableStateOf("") }
    val note = remember { mutableStateOf("") }
    // Only positive amounts count: "0" or "-5" gives null and keeps Registrar disabled.
    val value = amount.value.trim().replace(",", ".").toDoubleOrNull()?.takeIf { it > 0 }
    IxnetraDialog(
        title = if (isIn) "Entrada de efectivo" else "Salida de efectivo",
        onDismiss = onDismiss,
        actions = {
            TextButton(onClick = onDismiss) { Text("Cancelar") }
            PrimaryButton("Registrar", onClick = { value?.let { onConfirm(it, note.value) } }, enabled = value != null)
        },
    ) {
        IxnetraPillTextField(amount.value, { amount.value = it }, "0.00", label = "Monto", keyboardType = KeyboardType.Decimal)
        Spacer(Modifier.height(IxnetraTheme.spacing.sm))
        IxnetraPillTextField(note.value, { note.value = it }, "Motivo", label = "Nota")
    }
}

@Composable
private fun PendingSyncCard(session: PaymentSession, onSync: () -> Unit) {
    // Counts and the syncing flag come from session.sync; the button is disabled while a sync is
    // running, so a second sync can't start from here.
    val sync = session.sync
    CajaCard {
        Text("Cobros sin conexión", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        Line("Pendientes", sync.pendingCount.toString())
        Line("Con error", sync.failedCount.toString())
        Spacer(Modifier.height(IxnetraTheme.spacing.sm))
        OutlinedButton(onClick = onSync, enabled = !sync.syncing) { Text(if (sync.syncing) "Sincronizando…" else "Sincronizar ahora") }
    }
}

/** Inicio del rango del preset; null = sin límite. */
internal fun rangeStart(preset: RangePreset, now: Long): String? = when (preset) {
    // HOY starts at the start of the current day, as startOfDayMillis computes it, not 24 hours
    // back.
    RangePreset.HOY -> isoFromEpochMillis(startOfDayMillis(now))
    // D7 and D30 are rolling windows back from now, not aligned to calendar days; the Long literal
    // matters because 30 × 86,400,000 = 2,592,000,000 is larger than the Int maximum of
    // 2,147,483,647.
    RangePreset.D7 -> isoFromEpochMillis(now - 7L * 86_400_000)
    RangePreset.D30 -> isoFromEpochMillis(now - 30L * 86_400_000)
    RangePreset.TODO -> null
}

@Composable
private fun ShiftHistory(session: PaymentSession, reloadKey: Int) {
    val preset = remember { mutableStateOf(RangePreset.HOY) }
    val shifts = remember { mutableStateOf<List<ShiftListItem>?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    // Resets the error and the list first so "Cargando…" shows while a new range, reload key or
    // venue loads.
    LaunchedEffect(preset.value, reloadKey, session.venue.id) {
        error.value = null
        shifts.value = null
        val from = rangeStart(preset.value, nowEpochMillis())
        when (val r = withContext(Dispatchers.IO) { session.api.listShifts(session.venue.id, session.token, startTime = from) }) {
            is ApiResult.Ok -> shifts.value = r.value.data
            is ApiResult.HttpError -> error.value = "No se pudo cargar el historial (${r.code})"
            is ApiResult.NetworkError -> error.value = "Sin conexión"
        }
    }
    CajaCard {
        Text("Historial de turnos", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        Row(horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm)) {
            RangePreset.entries.forEach { p ->
                FilterChip(selected = preset.value == p, onClick = { preset.value = p }, label = { Text(p.label) })
            }
        }
        error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        val list = shifts.value
        when {
            // With an error, the list stays null and only the error text shows, not the loading
            // text.
            list == null -> if (error.value == null) Text("Cargando…", color = MaterialTheme.colorScheme.onSurfaceVariant)
            list.isEmpty() -> Text("Sin turnos en este periodo", color = MaterialTheme.colorScheme.onSurfaceVariant)
            else -> list.forEach { sh ->
                val status = if (sh.status == "OPEN") "abierto" else "cerrado"
                // The difference suffix is added only when cashDifference is non-null, e.g. for
                // closed shifts the server reports one for.
                Line(
                    "${timeLabel(sh.startTime)} · ${sh.staff?.displayName ?: "—"} · $status",
                    money(sh.totalSales.pesos) + (sh.cashDifference?.let { "  (dif. ${money(it.pesos)})" } ?: ""),
                )
            }
        }
    }
}
