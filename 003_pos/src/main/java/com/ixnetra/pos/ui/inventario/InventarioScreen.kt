/*
 * Shows the venue's stock and its physical stock counts on one screen. All state lives in
 * remembered Compose holders that the composables and the top-level start and confirm functions
 * receive and write. reload fetches the stock overview and then the count list in one coroutine,
 * and swaps the open count for the server's copy of it. Quantities typed in the editor stay as raw
 * text in typed, keyed by count item id, until body parses them. confirm saves before it confirms
 * and stops if the save fails.
 */
package com.ixnetra.pos.ui.inventario

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.CreateStockCountBody
import com.ixnetra.pos.core.model.StockCount
import com.ixnetra.pos.core.model.StockCountItemUpdate
import com.ixnetra.pos.core.model.StockItem
import com.ixnetra.pos.core.model.UpdateStockCountBody
import com.ixnetra.pos.core.util.localDateTimeLabel
import com.ixnetra.pos.core.util.parseIsoMillis
import com.ixnetra.pos.designsystem.components.IxnetraPillTextField
import com.ixnetra.pos.designsystem.components.Pill
import com.ixnetra.pos.designsystem.components.PrimaryButton
import com.ixnetra.pos.designsystem.theme.IxnetraTheme
import com.ixnetra.pos.ui.checkout.PaymentSession
import com.ixnetra.pos.ui.horarios.apiErrorText

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Inventario: existencias de los productos con control de inventario (búsqueda, filtro
 * "Todos" / "Con existencia" / "Agotados" y resumen) y conteos físicos: iniciar uno, capturar lo
 * contado y confirmarlo, con la lista de conteos abiertos y pasados.
 */
@Composable
fun InventarioScreen(session: PaymentSession) {
    // Coroutines launched from reload, onSave, start and confirm belong to this scope, which
    // Compose cancels when the screen leaves composition.
    val scope = rememberCoroutineScope()
    // Keyed on the venue id, so switching venue resets items to null, and StockOverview shows
    // "Cargando…" until reload fills it again; counts likewise falls back to an empty list.
    val items = remember(session.venue.id) { mutableStateOf<List<StockItem>?>(null) }
    val counts = remember(session.venue.id) { mutableStateOf<List<StockCount>>(emptyList()) }
    // Search text, filter, tab and the open count are not keyed on the venue, so they survive a
    // venue change.
    val query = remember { mutableStateOf("") }
    val filter = remember { mutableStateOf(StockFilter.ALL) }
    val showCounts = remember { mutableStateOf(false) }
    // The count being edited; an empty id means none is open.
    val count = remember { mutableStateOf(StockCount()) }
    // Raw text per count item id, kept as typed so partial input stays editable; it is cleared
    // whenever a different count is opened or started, when the editor closes and after a confirm.
    val typed = remember { mutableStateMapOf<String, String>() }
    // One flag shared by the start, save and confirm actions, so the buttons of the list and of
    // the editor all show the same busy state.
    val busy = remember { mutableStateOf(false) }
    // An empty string hides the status line; successful loads never clear it, so the last message
    // stays until another action replaces it.
    val status = remember { mutableStateOf("") }

    // Both requests run in sequence in one coroutine; the count list is fetched even when the
    // overview fails, and if both fail the second error is the one left in status.
    fun reload() {
        scope.launch {
            // On failure items keeps its previous value, so a first load that fails stays on
            // "Cargando…".
            when (val r = session.api.stockOverview(session.venue.id, session.token)) {
                is ApiResult.Ok -> items.value = r.value.items
                else -> status.value = apiErrorText(r)
            }
            when (val r = fetchStockCounts(session)) {
                is ApiResult.Ok -> {
                    counts.value = r.value
                    // The open count follows what the server saved.
                    r.value.firstOrNull { it.id == count.value.id }?.let { count.value = it }
                }
                else -> status.value = apiErrorText(r)
            }
        }
    }
    // Runs on first composition and again whenever the venue id changes.
    LaunchedEffect(session.venue.id) { reload() }

    Column(Modifier.fillMaxSize().padding(IxnetraTheme.spacing.xxl), verticalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.md)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm)) {
            Text("Inventario", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
            FilterChip(selected = !showCounts.value, onClick = { showCounts.value = false }, label = { Text("Existencias") })
            FilterChip(selected = showCounts.value, onClick = { showCounts.value = true }, label = { Text("Conteos") })
        }
        if (status.value.isNotEmpty()) Text(status.value, color = MaterialTheme.colorScheme.onSurfaceVariant)
        // The Existencias tab wins over an open count; the editor appears only on the Conteos tab,
        // and switching tabs does not close it.
        when {
            !showCounts.value -> StockOverview(items.value, query, filter)
            count.value.id.isNotEmpty() -> StockCountEditor(
                count, typed, busy,
                onSave = {
                    busy.value = true
                    scope.launch {
                        // The current count and its holder go to the save request together with
                        // the typed values.
                        val r = updateStockCountRequest(session, count.value, count, typed)
                        status.value = if (r is ApiResult.Ok) "Conteo guardado" else apiErrorText(r)
                        busy.value = false
                        // reload runs after every save, failed or not, so the list and the open
                        // count show what the server holds.
                        reload()
                    }
                },
                onConfirm = ConfirmAction(scope, count, busy, status, { reload() }, { count.value = StockCount() }, session, typed),
                onClose = { count.value = StockCount(); typed.clear() },
            )
            else -> StockCountList(counts.value, busy, StartAction(scope, busy, status, session, typed, count)) {
                // Cleared before switching, so values typed for another count are neither shown
                // nor sent with this one.
                typed.clear()
                count.value = it
            }
        }
    }
}

/** Existencias: búsqueda, filtro por disponibilidad, resumen y la lista (agotados primero). */
@Composable
private fun StockOverview(items: List<StockItem>?, query: MutableState<String>, filter: MutableState<StockFilter>) {
    // Null means not loaded yet; an empty list still shows the summary and "Sin productos".
    if (items == null) {
        Text("Cargando…")
        return
    }
    // The summary comes from all items, not the filtered ones, so search and filter do not change
    // its numbers.
    val summary = stockSummary(items)
    Text("${summary.tracked} productos con inventario · ${summary.outOfStock} agotados", color = MaterialTheme.colorScheme.onSurfaceVariant)
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm)) {
        IxnetraPillTextField(query.value, { query.value = it }, placeholder = "Buscar por nombre, SKU o categoría", modifier = Modifier.width(320.dp))
        StockFilter.entries.forEach { f ->
            FilterChip(selected = filter.value == f, onClick = { filter.value = f }, label = { Text(f.label) })
        }
    }
    // Recomputed on each recomposition from the current query and filter.
    val visible = visibleInventory(items, query.value, filter.value)
    if (visible.isEmpty()) Text("Sin productos", color = MaterialTheme.colorScheme.onSurfaceVariant)
    LazyColumn(verticalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm)) {
        items(visible.size, key = ItemKeyAt({ (it as StockItem).id }, visible), contentType = ItemContentTypeAt(NullItemFunction, visible)) { i ->
            val item = visible[i]
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.md)) {
                Column(Modifier.weight(1f)) {
                    Text(item.name, fontWeight = FontWeight.Medium)
                    // Category and SKU are joined with " · ", skipping nulls; for example category
                    // "Bebidas" with no SKU gives "Bebidas". When both are null, the secondary
                    // line is omitted.
                    listOfNotNull(item.categoryName, item.sku).joinToString(" · ").takeIf { it.isNotEmpty() }?.let {
                        Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
                // The pill appears only for items isOutOfStock reports; the stock label is always
                // shown.
                if (isOutOfStock(item)) Pill("Agotado", MaterialTheme.colorScheme.errorContainer, MaterialTheme.colorScheme.onErrorContainer)
                Text(stockLabel(item), fontWeight = FontWeight.SemiBold)
            }
        }
    }
}

/** Conteos: iniciar uno nuevo y la lista de conteos; uno en curso se abre para capturarlo. */
@Composable
private fun StockCountList(counts: List<StockCount>, busy: MutableState<Boolean>, onStart: () -> Unit, onOpen: (StockCount) -> Unit) {
    // The spinner follows the shared busy flag, so a save or confirm in progress also shows here.
    PrimaryButton("Iniciar conteo", onStart, loading = busy.value)
    if (counts.isEmpty()) Text("Aún no hay conteos", color = MaterialTheme.colorScheme.onSurfaceVariant)
    LazyColumn(verticalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm)) {
        // Rows are keyed by count id; LazyColumn throws if two counts share an id.
        items(counts, key = { it.id }) { c ->
            val open = c.status != "COMPLETED"
            // Any status other than "COMPLETED", including an unknown one, is treated as open;
            // only open rows are clickable.
            Row(
                Modifier.fillMaxWidth().then(if (open) Modifier.clickable { onOpen(c) } else Modifier),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.md),
            ) {
                // When parseIsoMillis yields null for createdAt, the row falls back to the count
                // id.
                Text(parseIsoMillis(c.createdAt)?.let { localDateTimeLabel(it) } ?: c.id, modifier = Modifier.weight(1f))
                Text("${c.items.size} productos", color = MaterialTheme.colorScheme.onSurfaceVariant)
                if (open) Pill("En curso", MaterialTheme.colorScheme.tertiaryContainer, MaterialTheme.colorScheme.onTertiaryContainer)
                else Pill("Confirmado", MaterialTheme.colorScheme.primaryContainer, MaterialTheme.colorScheme.onPrimaryContainer)
            }
        }
    }
}

/** Captura de un conteo en curso: lo contado por producto, guardar, confirmar o cerrar. */
@Composable
private fun StockCountEditor(
    count: MutableState<StockCount>,
    typed: SnapshotStateMap<String, String>,
    busy: MutableState<Boolean>,
    onSave: () -> Unit,
    onConfirm: () -> Unit,
    onClose: () -> Unit,
) {
    // Cerrar stays enabled even while a save or confirm runs; Guardar is disabled while busy.
    Row(horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm)) {
        OutlinedButton(onClick = onClose) { Text("Cerrar") }
        OutlinedButton(onClick = onSave, enabled = !busy.value) { Text("Guardar") }
        PrimaryButton("Confirmar conteo", onConfirm, loading = busy.value)
    }
    LazyColumn(verticalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm)) {
        // Rows follow count.value, so when reload swaps in the server copy, the rows update.
        items(count.value.items, key = { it.id }) { item ->
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.md)) {
                Column(Modifier.weight(1f)) {
                    Text(item.productName, fontWeight = FontWeight.Medium)
                    // The placeholder shows the server's counted value, but body sends only typed
                    // entries, so that value is not resent unless it is typed again.
                    Text("Esperado: ${formatQty(item.expected)}", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                IxnetraPillTextField(
                    typed[item.id] ?: "", TypedValueFilter(typed, item),
                    placeholder = formatQty(item.counted), modifier = Modifier.width(140.dp), label = "Contado",
                    keyboardType = KeyboardType.Decimal,
                )
            }
        }
    }
}

/** Crea un conteo completo y lo abre para capturarlo; lo capturado antes se descarta. */
internal fun start(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    status: MutableState<String>,
    session: PaymentSession,
    typed: SnapshotStateMap<String, String>,
    count: MutableState<StockCount>,
) {
    // Set before launching, so the button shows loading at once; it is reset after either outcome.
    busy.value = true
    scope.launch {
        when (val r = session.api.createStockCount(session.venue.id, session.token, CreateStockCountBody())) {
            is ApiResult.Ok -> {
                // typed and count change only on success; a failed start leaves both as they were.
                typed.clear()
                count.value = r.value
                status.value = "Conteo iniciado"
            }
            else -> status.value = apiErrorText(r)
        }
        busy.value = false
    }
}

/** Guarda lo capturado y confirma el conteo; si guardar falla, no se confirma. */
internal fun confirm(
    scope: CoroutineScope,
    count: MutableState<StockCount>,
    busy: MutableState<Boolean>,
    status: MutableState<String>,
    onConfirmed: () -> Unit,
    onClose: () -> Unit,
    session: PaymentSession,
    typed: SnapshotStateMap<String, String>,
) {
    busy.value = true
    scope.launch {
        // Taken before the save, so the confirm request targets this count even if the holder
        // changes while the save runs.
        val c = count.value
        val saved = updateStockCountRequest(session, c, count, typed)
        // A failed save is reused as r, so the confirm request is not sent and the save error is
        // shown.
        val r = if (saved is ApiResult.Ok) confirmStockCountRequest(session, c) else saved
        // Cleared before the outcome check, so the buttons re-enable on both paths.
        busy.value = false
        if (r !is ApiResult.Ok) {
            status.value = apiErrorText(r)
            return@launch
        }
        status.value = "Conteo confirmado: las existencias quedaron como lo contado"
        // After a confirm the typed values are dropped; onConfirmed and then onClose run only on
        // success.
        typed.clear()
        onConfirmed()
        onClose()
    }
}

/** Lo capturado del conteo ("2,5" se lee 2.5); los productos sin captura o ilegibles no se envían. */
internal fun body(count: MutableState<StockCount>, typed: SnapshotStateMap<String, String>): UpdateStockCountBody =
    UpdateStockCountBody(count.value.items.mapNotNull { item ->
        typed[item.id]?.replace(',', '.')?.toDoubleOrNull()?.let { StockCountItemUpdate(item.id, it) }
    })
