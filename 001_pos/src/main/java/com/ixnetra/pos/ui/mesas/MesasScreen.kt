/*
 * Draws the venue's floor plan as a box in which every table and decor element sits at a
 * fractional position, where 0..1 spans the box's width and height, and turns taps into either
 * opening a table's bill or layout writes in edit mode. All screen state lives in remembered
 * MutableStates. The floor is loaded when the venue changes, and each live-update callback from
 * the socket launches a reload on the screen's coroutine scope. Layout changes go through the
 * local write helper, which runs the API call on the IO dispatcher and reloads the floor on
 * success. While a bill is open, only TableBillPanel is shown and the plan is not drawn.
 */
package com.ixnetra.pos.ui.mesas

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.ixnetra.pos.core.auth.Permissions
import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.CreateFloorElementBody
import com.ixnetra.pos.core.model.FloorElementInfo
import com.ixnetra.pos.core.model.TableInfo
import com.ixnetra.pos.core.model.TpvOrder
import com.ixnetra.pos.core.model.money
import com.ixnetra.pos.core.model.totalPesos
import com.ixnetra.pos.core.sync.FileFloorCache
import com.ixnetra.pos.core.sync.FloorCache
import com.ixnetra.pos.core.sync.LiveTableUpdates
import com.ixnetra.pos.core.sync.SocketIoLiveTableUpdates
import com.ixnetra.pos.core.util.nowEpochMillis
import com.ixnetra.pos.designsystem.components.IxnetraDialog
import com.ixnetra.pos.designsystem.components.PrimaryButton
import com.ixnetra.pos.designsystem.theme.IxnetraTheme
import com.ixnetra.pos.ui.checkout.CatalogState
import com.ixnetra.pos.ui.checkout.PaymentSession
import com.ixnetra.pos.ui.checkout.parseHexColor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.URI
import kotlin.math.roundToInt

/** Origen (esquema, host y puerto) de la base del API: ahí atiende el socket.io del servidor. */
internal fun liveSocketUrl(apiBase: String): String = runCatching {
    val u = URI(apiBase)
    URI(u.scheme, null, u.host, u.port, null, null, null).toString()
}.getOrDefault(apiBase)

/**
 * Pantalla **Mesas**: el plano del local por áreas, con el estado de cada mesa y la decoración.
 * Tocar una mesa libre la abre con sus comensales; una ocupada abre su cuenta. "Editar plano"
 * permite crear, mover y editar mesas y elementos. Sin red muestra el último plano guardado y se
 * actualiza en vivo cuando otra terminal cambia una mesa.
 */
@Composable
fun MesasScreen(
    catalog: CatalogState,
    session: PaymentSession,
    floorCache: FloorCache = remember { FileFloorCache() },
    live: LiveTableUpdates = remember { SocketIoLiveTableUpdates() },
    socketUrl: String = liveSocketUrl(System.getenv("IXNETRA_BASE") ?: "https://api.ixnetra.io/api/v1"),
) {
    // This scope is tied to the composition, so floor reloads, writes and order fetches launched
    // on it are cancelled when the screen leaves.
    val scope = rememberCoroutineScope()
    // These are MutableState holders rather than delegated vars because the top-level load helpers
    // receive them as parameters and write into them directly.
    val tables = remember { mutableStateOf<List<TableInfo>>(emptyList()) }
    val elements = remember { mutableStateOf<List<FloorElementInfo>>(emptyList()) }
    val loadingFloor = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val fromCache = remember { mutableStateOf(false) }
    val openBill = remember { mutableStateOf<OpenBill?>(null) }
    val coversFor = remember { mutableStateOf<TableInfo?>(null) }
    val busyTableId = remember { mutableStateOf<String?>(null) }
    val editMode = remember { mutableStateOf(false) }
    val editingTable = remember { mutableStateOf<TableInfo?>(null) }
    // The selected area tab stays null until a tab is tapped, and it is passed as is to
    // visibleTables and visibleElements.
    var area by remember { mutableStateOf<String?>(null) }
    // This is the element type armed in the toolbar. While it is set in edit mode, a full-size
    // pointer layer over the plan turns taps or drags into new elements, and the element handles
    // are hidden.
    var creationType by remember { mutableStateOf<String?>(null) }
    // Fractional spot for a pending new table or label; a non-null value shows the matching create
    // dialog, and a successful dialog write resets it to null.
    var newTableAt by remember { mutableStateOf<Pair<Double, Double>?>(null) }
    var newLabelAt by remember { mutableStateOf<Pair<Double, Double>?>(null) }
    var editingElement by remember { mutableStateOf<FloorElementInfo?>(null) }
    // Busy flag and error for whichever create or edit dialog is open. Only writes made with
    // fromDialog = true change them.
    var dialogBusy by remember { mutableStateOf(false) }
    var dialogError by remember { mutableStateOf<String?>(null) }

    // Loads the floor once per venue; a venue change cancels the running load and starts a new
    // one.
    LaunchedEffect(session.venue.id) { loadFloorOnEntry(loadingFloor, error, session, tables, fromCache, elements, floorCache) }
    // Connects the live feed for this venue and socket URL. The returned object's dispose runs
    // when either key changes or the screen leaves.
    DisposableEffect(session.venue.id, socketUrl) {
        live.connect(socketUrl, session.venue.id, session.token) {
            // Each update only launches loadFloorWhenIdle, which also receives the open bill, the
            // covers dialog, the busy table and the edit state alongside the floor state.
            scope.launch { loadFloorWhenIdle(openBill, coversFor, busyTableId, editMode, editingTable, loadingFloor, error, session, tables, fromCache, elements, floorCache) }
        }
        LiveTableUpdatesDisposable(live)
    }

    // This is the plain reload used after successful writes and when the bill panel closes.
    fun reload() = scope.launch { loadMesasFloor(loadingFloor, error, session, tables, fromCache, elements, floorCache) }

    /**
     * Runs a layout write; on success closes the dialog and reloads the floor. A write that came from no
     * dialog (drag, move, resize, tap-placement) leaves an open dialog alone and reports on the floor.
     */
    fun write(fromDialog: Boolean = true, call: suspend () -> ApiResult<*>) {
        // Marks the dialog busy and clears its old error before the call. Writes that start on the
        // floor skip this, so they never disable a dialog that happens to be open.
        if (fromDialog) { dialogBusy = true; dialogError = null }
        scope.launch {
            val r = withContext(Dispatchers.IO) { call() }
            if (fromDialog) dialogBusy = false
            // An Ok result closes every create or edit dialog (for dialog writes) and reloads, so
            // only failures reach the message below. A 409 gets its own text; other HTTP errors
            // show their code, for example "No se pudo guardar (500)".
            val failure = when (r) {
                is ApiResult.Ok -> {
                    if (fromDialog) { editingTable.value = null; editingElement = null; newTableAt = null; newLabelAt = null }
                    reload()
                    return@launch
                }
                is ApiResult.HttpError -> if (r.code == 409) "No se pudo: la mesa está ocupada o el número ya existe" else "No se pudo guardar (${r.code})"
                is ApiResult.NetworkError -> "Sin conexión"
            }
            // Dialog failures appear inside the dialog. Other failures go to the floor's error
            // line, which is not shown while fromCache is true.
            if (fromDialog) dialogError = failure else error.value = failure
        }
    }

    // A table with no current order first asks for covers. Otherwise its order is fetched and
    // shown in the bill panel.
    fun openTable(table: TableInfo) {
        val current = table.currentOrder
        if (current == null) { coversFor.value = table; return }
        // busyTableId disables every table's click and the covers dialog's dismiss until the fetch
        // ends, so a second tap cannot start another fetch.
        busyTableId.value = table.id
        scope.launch {
            val r = withContext(Dispatchers.IO) { session.api.tpvOrder(session.venue.id, current.id, session.token) }
            if (r is ApiResult.Ok) openBill.value = OpenBill(table, r.value) else error.value = "No se pudo abrir la cuenta"
            busyTableId.value = null
        }
    }

    // Returning early replaces the whole floor with the bill panel. onClosed resets openBill and
    // also reloads, so the table's status is current when the plan comes back.
    val bill = openBill.value
    if (bill != null) {
        // Order updates from the panel are copied into openBill, so recompositions keep showing
        // the latest order.
        TableBillPanel(
            bill, catalog, session,
            onOrderChanged = { o: TpvOrder -> openBill.value = openBill.value?.copy(order = o) },
            onClosed = { openBill.value = null; reload() },
        )
        return
    }

    Column(Modifier.fillMaxSize().padding(IxnetraTheme.spacing.xl)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Mesas", style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            if (editMode.value) {
                // Tables created from this button start at the centre of the plan (0.5, 0.5),
                // without snapping.
                TextButton(onClick = { newTableAt = 0.5 to 0.5 }) { Text("Crear mesa") }
            }
            // Only roles that pass canEditFloor see the toggle. Toggling also disarms any armed
            // element type, so the creation layer goes away.
            if (Permissions.canEditFloor(session.role)) OutlinedButton(onClick = { editMode.value = !editMode.value; creationType = null }) {
                Text(if (editMode.value) "Listo" else "Editar plano")
            }
        }
        // The cache notice takes precedence over the error text, so a load error shown alongside a
        // cached floor is not repeated.
        if (fromCache.value) Text("Sin conexión — mostrando el último plano guardado", color = MaterialTheme.colorScheme.error)
        else error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        val tabs = areaTabsFrom(tables.value)
        if (tabs.isNotEmpty()) {
            Row(horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm)) {
                tabs.forEach { t -> TextButton(onClick = { area = t.id }) { Text(t.name, fontWeight = if (area == t.id) FontWeight.Bold else FontWeight.Normal) } }
            }
        }
        if (editMode.value) ElementToolbar(creationType) { creationType = it }
        Spacer(Modifier.height(IxnetraTheme.spacing.sm))

        BoxWithConstraints(
            Modifier.fillMaxWidth().weight(1f).clip(RoundedCornerShape(IxnetraTheme.cornerRadius.lg))
                .background(MaterialTheme.colorScheme.surfaceVariant),
        ) {
            val density = LocalDensity.current
            // Plan size in pixels; every fractional position is multiplied by these values.
            val wPx = with(density) { maxWidth.toPx() }
            val hPx = with(density) { maxHeight.toPx() }
            // Converts a fractional position to the top-left pixel offset of a square of side size
            // centred on it. For example, on an 800×600 px box with an 84 px table, (0.5, 0.5)
            // gives (400 − 42, 300 − 42) = (358, 258).
            fun at(x: Double, y: Double, size: Dp) = with(density) { IntOffset((x * wPx - size.toPx() / 2).roundToInt(), (y * hPx - size.toPx() / 2).roundToInt()) }

            // Decor is drawn first, so the tables and handles drawn later sit above it.
            visibleElements(elements.value, area).forEach { el -> FloorElementView(el, wPx, hPx) }

            val type = creationType
            if (editMode.value && type != null) {
                // The wall drag's start and current points are kept across recompositions of the
                // creation layer and handed to the pointer handler.
                val wallStart = remember { mutableStateOf<Offset?>(null) }
                val wallCurrent = remember { mutableStateOf<Offset?>(null) }
                Box(
                    Modifier.fillMaxSize().pointerInput(type, wPx, hPx) {
                        // A finished wall drag is written at once with the handler's end points,
                        // without snapping. Tables and labels need a dialog for their number or
                        // text, so a tap only records the snapped spot. Other types are created
                        // immediately at the snapped point.
                        with(
                            FloorPlanPointerHandler(
                                type == "WALL", wallStart, wallCurrent,
                                { x1, y1, x2, y2 -> write(false) { createFloorElementResult(session, CreateFloorElementBody("WALL", x1, y1, endX = x2, endY = y2)) } },
                                wPx, hPx,
                                { t, x, y ->
                                    when (t) {
                                        "TABLE" -> newTableAt = snapToGrid(x) to snapToGrid(y)
                                        "LABEL" -> newLabelAt = snapToGrid(x) to snapToGrid(y)
                                        else -> write(false) { createFloorElementResult(session, pointElementBody(t, snapToGrid(x), snapToGrid(y))) }
                                    }
                                },
                                type,
                            ),
                        ) { invoke() }
                    },
                )
            }

            // dragPx holds the pixel offset of a drag in progress and is added to the base
            // position. It is keyed by table id, so it stays with its table when the list changes.
            visibleTables(tables.value, area).forEach { table ->
                val dragPx = remember(table.id) { mutableStateOf(Offset.Zero) }
                val size = 84.dp
                // Tables without a stored position appear at the centre of the plan.
                val pos = at(table.positionX ?: 0.5, table.positionY ?: 0.5, size)
                val occupied = table.currentOrder != null
                var m = Modifier.offset { IntOffset(pos.x + dragPx.value.x.roundToInt(), pos.y + dragPx.value.y.roundToInt()) }
                    .size(size)
                    .clip(if (table.shape == "ROUND") CircleShape else RoundedCornerShape(IxnetraTheme.cornerRadius.md))
                    .background(tableColor(table.status, occupied))
                    .border(1.dp, MaterialTheme.colorScheme.outline, if (table.shape == "ROUND") CircleShape else RoundedCornerShape(IxnetraTheme.cornerRadius.md))
                if (editMode.value) {
                    // The handler is also keyed on the stored position, so after a reload moves
                    // the table it restarts from the new origin.
                    m = m.pointerInput(table.id, table.positionX, table.positionY, wPx, hPx) {
                        with(
                            TableDragPointerHandler(table.positionX ?: 0.5, wPx, table.positionY ?: 0.5, hPx, { t, nx, ny ->
                                dragPx.value = Offset.Zero
                                // The drag offset is cleared before the write, so the table shows
                                // at its old spot until the reload brings back the snapped
                                // position.
                                write(false) { updateTablePosition(session, t, snapToGrid(nx), snapToGrid(ny)) }
                            }, table, dragPx),
                        ) { invoke() }
                    }.clickable { dialogError = null; editingTable.value = table }
                } else {
                    // Outside edit mode, every table's tap is disabled while any table's order is
                    // being fetched or opened.
                    m = m.clickable(enabled = busyTableId.value == null) { openTable(table) }
                }
                Column(m.padding(IxnetraTheme.spacing.xs), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
                    Text("Mesa ${table.number}", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelLarge, color = Color.White)
                    val current = table.currentOrder
                    if (current != null) {
                        // When openMinutes returns null, no duration line is shown.
                        val minutes = openMinutes(current.createdAt, nowEpochMillis())
                        Text("${current.covers ?: 0} p · ${money(current.totalPesos)}", style = MaterialTheme.typography.labelSmall, color = Color.White)
                        minutes?.let { Text(openDurationLabel(it), style = MaterialTheme.typography.labelSmall, color = Color.White) }
                    } else {
                        Text(tableStatusLabel(table.status), style = MaterialTheme.typography.labelSmall, color = Color.White)
                    }
                }
            }

            // Manijas de los elementos en modo edición: mover (tocar = editar) y redimensionar.
            if (editMode.value && creationType == null) {
                visibleElements(elements.value, area).forEach { el ->
                    val dragPx = remember(el.id) { mutableStateOf(Offset.Zero) }
                    // The handle is a 32 dp square centred on the element's anchor.
                    val (ax, ay) = elementAnchor(el)
                    val p = at(ax, ay, 32.dp)
                    ElementHandle(
                        Modifier.offset { IntOffset(p.x + dragPx.value.x.roundToInt(), p.y + dragPx.value.y.roundToInt()) }
                            .pointerInput(el, wPx, hPx) {
                                with(ElementDragPointerHandler(wPx, hPx, { e, dx, dy ->
                                    dragPx.value = Offset.Zero
                                    // The drop delta is passed to movedElement, and the result is
                                    // sent with moveFloorElement. The offset is zeroed first, so
                                    // the handle returns to its stored spot until the reload.
                                    write(false) { moveFloorElement(session, e, movedElement(e, dx, dy)) }
                                }, el, dragPx)) { invoke() }
                            },
                    ) { dialogError = null; editingElement = el }
                    // The resize handle has its own drag offset, so moving and resizing the same
                    // element never share a delta.
                    val rDrag = remember(el.id) { mutableStateOf(Offset.Zero) }
                    val onResize = { e: FloorElementInfo, body: com.ixnetra.pos.core.model.UpdateFloorElementBody ->
                        rDrag.value = Offset.Zero
                        write(false) { resizeFloorElement(session, e, body) }
                    }
                    // Rectangles resize from their bottom-right corner, and walls resize from
                    // their end point. Only walls with both end coordinates get a handle; other
                    // types get no resize handle.
                    if (isRectElement(el.type)) {
                        val (cx, cy) = rectCornerAnchor(el, RectCorner.BOTTOM_RIGHT)
                        val c = at(cx, cy, 32.dp)
                        ResizeHandle(Modifier.offset { IntOffset(c.x + rDrag.value.x.roundToInt(), c.y + rDrag.value.y.roundToInt()) }
                            .pointerInput(el, wPx, hPx) { with(ElementResizeCornerHandler(onResize, el, RectCorner.BOTTOM_RIGHT, wPx, hPx, rDrag)) { invoke() } })
                    } else if (el.type == "WALL" && el.endX != null && el.endY != null) {
                        val c = at(el.endX, el.endY, 32.dp)
                        ResizeHandle(Modifier.offset { IntOffset(c.x + rDrag.value.x.roundToInt(), c.y + rDrag.value.y.roundToInt()) }
                            .pointerInput(el, wPx, hPx) { with(ElementResizeWallHandler(onResize, el, false, wPx, hPx, rDrag)) { invoke() } })
                    }
                }
            }
            // The loading text appears only on an empty plan, so reloads over an existing floor
            // don't flash it.
            if (loadingFloor.value && tables.value.isEmpty()) Text("Cargando plano…", Modifier.align(Alignment.Center))
        }
    }

    // Covers start at the table's capacity, or at 2 when it is unknown, and never below 1. The
    // buttons step between 1 and 50, but a capacity above 50 starts higher and can only go down.
    coversFor.value?.let { table ->
        var covers by remember(table.id) { mutableStateOf((table.capacity ?: 2).coerceAtLeast(1)) }
        IxnetraDialog(
            title = "Mesa ${table.number}",
            onDismiss = { coversFor.value = null },
            subtitle = "¿Cuántas personas?",
            dismissEnabled = busyTableId.value == null,
            actions = {
                PrimaryButton("Abrir mesa", onClick = {
                    busyTableId.value = table.id
                    scope.launch {
                        // Assigning the table and reading back its order are two calls. If either
                        // fails, or the assignment returns no order id, the dialog stays open and
                        // the floor error is set.
                        val r = withContext(Dispatchers.IO) { assignTableResult(session, table, covers) }
                        val orderId = (r as? ApiResult.Ok)?.value?.order?.id
                        val order = orderId?.let { id -> (withContext(Dispatchers.IO) { session.api.tpvOrder(session.venue.id, id, session.token) } as? ApiResult.Ok)?.value }
                        busyTableId.value = null
                        if (order != null) { coversFor.value = null; openBill.value = OpenBill(table, order) } else error.value = "No se pudo abrir la mesa"
                    }
                }, loading = busyTableId.value != null, fullWidth = true)
            },
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.md)) {
                OutlinedButton(onClick = { if (covers > 1) covers-- }) { Text("−") }
                Text("$covers", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                OutlinedButton(onClick = { if (covers < 50) covers++ }) { Text("+") }
            }
        }
    }
    // Dialog writes use the default fromDialog = true, so write handles the busy flag, errors and
    // closing on success. The suggested number is derived from the existing table numbers.
    newTableAt?.let { (x, y) ->
        CreateTableDialog(suggestTableNumber(tables.value.map { it.number }), dialogBusy, dialogError, { body ->
            write { createTableResult(session, body.copy(positionX = x, positionY = y)) }
        }, { newTableAt = null; dialogError = null })
    }
    newLabelAt?.let { (x, y) ->
        LabelTextDialog(dialogBusy, dialogError, { text ->
            write { createFloorElementResult(session, pointElementBody("LABEL", x, y, text)) }
        }, { newLabelAt = null; dialogError = null })
    }
    // Save and delete both go through write, so either one closes the dialog and reloads on
    // success.
    editingTable.value?.let { t ->
        EditTableDialog(t, dialogBusy, dialogError, { body -> write { updateTableCall(session, t, body) } }, { write { deleteTable(session, t) } }, { editingTable.value = null; dialogError = null })
    }
    editingElement?.let { el ->
        EditElementDialog(el, dialogBusy, dialogError, { body -> write { updateFloorElementCall(session, el, body) } }, { write { deleteFloorElement(session, el) } }, { editingElement = null; dialogError = null })
    }
}

/**
 * An open order takes precedence over the stored status, so a table with an order is coloured as
 * occupied whatever its status says.
 */
private fun tableColor(status: String?, occupied: Boolean): Color = when {
    occupied || status == "OCCUPIED" -> Color(0xFFC2410C)
    status == "RESERVED" -> Color(0xFF2563EB)
    else -> Color(0xFF00875A)
}

private fun tableStatusLabel(status: String?): String = when (status) {
    "OCCUPIED" -> "Ocupada"
    "RESERVED" -> "Reservada"
    else -> "Libre"
}

/** Un elemento de decoración: muro como línea, rectángulos (barra/área/puerta), etiquetas y puntos. */
@Composable
private fun FloorElementView(el: FloorElementInfo, wPx: Float, hPx: Float) {
    val density = LocalDensity.current
    // Falls back to grey when parseHexColor returns null.
    val color = parseHexColor(el.color) ?: Color(0xFF8D8D94)
    when {
        el.type == "WALL" && el.endX != null && el.endY != null -> {
            // A wall is drawn as the box spanning both end points, starting from the smaller
            // coordinates. For example, from (0.1, 0.2) to (0.5, 0.2) on an 800 px wide plan, it
            // is 320 px wide, and its zero height is raised to the 4 dp minimum.
            val x1 = minOf(el.positionX, el.endX); val y1 = minOf(el.positionY, el.endY)
            val w = with(density) { (kotlin.math.abs(el.endX - el.positionX) * wPx).toFloat().toDp() }.coerceAtLeast(4.dp)
            val h = with(density) { (kotlin.math.abs(el.endY - el.positionY) * hPx).toFloat().toDp() }.coerceAtLeast(4.dp)
            Box(Modifier.offset { IntOffset((x1 * wPx).roundToInt(), (y1 * hPx).roundToInt()) }.size(w, h).background(color))
        }
        isRectElement(el.type) -> {
            // The size falls back to the type's default, then to 0.10 × 0.06 of the plan. The
            // position is the rectangle's centre, which is why the offset subtracts half the size.
            val w0 = el.width ?: defaultElementSize(el.type)?.first ?: 0.10
            val h0 = el.height ?: defaultElementSize(el.type)?.second ?: 0.06
            val w = with(density) { (w0 * wPx).toFloat().toDp() }
            val h = with(density) { (h0 * hPx).toFloat().toDp() }
            Box(
                Modifier.offset { IntOffset(((el.positionX - w0 / 2) * wPx).roundToInt(), ((el.positionY - h0 / 2) * hPx).roundToInt()) }
                    .size(w, h).background(color.copy(alpha = 0.5f)),
                contentAlignment = Alignment.Center,
            ) { Text(el.label ?: elementTypeLabel(el.type), style = MaterialTheme.typography.labelSmall) }
        }
        else -> Text(
            el.label ?: elementTypeLabel(el.type),
            Modifier.offset { IntOffset((el.positionX * wPx).roundToInt(), (el.positionY * hPx).roundToInt()) },
            style = MaterialTheme.typography.labelMedium, color = color,
        )
    }
}
