package com.ixnetra.pos.ui.reservas

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.ixnetra.pos.core.model.ClassSession
import com.ixnetra.pos.core.model.Reservation
import com.ixnetra.pos.core.util.localDateTimeLabel
import com.ixnetra.pos.core.util.localDayLabel
import com.ixnetra.pos.core.util.localMinutesIntoDay
import com.ixnetra.pos.core.util.parseIsoMillis
import com.ixnetra.pos.core.util.startOfDayMillis
import com.ixnetra.pos.designsystem.components.IxnetraDialog
import com.ixnetra.pos.designsystem.components.PrimaryButton
import com.ixnetra.pos.designsystem.components.horizontalScrollWithWheel
import com.ixnetra.pos.designsystem.components.pointerHand
import com.ixnetra.pos.designsystem.theme.IxnetraTheme
import com.ixnetra.pos.designsystem.theme.tilePurple

/**
 * Lógica y UI de la vista de Calendario del módulo de Reservas:
 *  - vista de día y de semana con grilla horaria, bloques de altura proporcional a su duración,
 *  - línea "ahora" + auto-fit del rango horario,
 *  - fichas de detalle de reserva ([ReservationDetailDialog]) y de clase ([ClassDetailDialog]).
 *
 * La lógica pura (mapeo del dato del server a bloques, columnas de bloques que se superponen y
 * estados no-mostrables) vive en [calendarItems] / [layoutBlocks] para mantenerse testeable; el
 * render en [DayCalendar] / [WeekCalendar].
 */

/** Estados que NO se muestran en el calendario (terminales del flujo). */
private val HIDDEN_STATUSES = setOf("CANCELLED", "COMPLETED", "NO_SHOW")

/** Duración asumida (90 min) cuando no hay fin o el fin no es posterior al inicio. */
private const val DEFAULT_DURATION_MS = 5_400_000L

/** Altura en dp por hora del calendario (la regla proporcional bloque↔hora visible). */
const val HOUR_HEIGHT_DP = 64

/**
 * Asigna columnas a bloques superpuestos (estilo vista calendario): recorre por inicio, agrupa en
 * "clusters" de bloques que se tocan, y dentro de cada cluster coloca cada bloque en la primera
 * columna libre. `columns` = total de columnas del cluster → el ancho del bloque es lane/columns.
 */
fun layoutBlocks(items: List<CalendarItem>): List<PositionedItem> {
    // The cluster split and the first-free-column search both assume blocks arrive in start order.
    // Without this sort, overlapping blocks could end up in different clusters or share a column.
    val sorted = items.sortedBy { it.startMs }
    val out = mutableListOf<PositionedItem>()
    var cluster = mutableListOf<Pair<CalendarItem, Int>>()   // item → columna
    var colEnds = mutableListOf<Long>()                       // fin del último bloque por columna
    var clusterEnd = Long.MIN_VALUE

    fun flushCluster() {
        val cols = colEnds.size.coerceAtLeast(1)
        // Every block in a cluster gets the same column count, including blocks that overlap only
        // part of it. All blocks in a cluster are the same width.
        cluster.forEach { (it, c) -> out.add(PositionedItem(it, c, cols)) }
        cluster = mutableListOf()
        colEnds = mutableListOf()
    }

    for (it in sorted) {
        // Clusters are split only when the next start is at or past the furthest end so far.
        // Back-to-back blocks such as 10:00–11:00 and 11:00–12:00 therefore land in separate
        // clusters, and each keeps the full width.
        if (cluster.isNotEmpty() && it.startMs >= clusterEnd) flushCluster()
        // A column is reused once its last block ended at or before this start. For A 10:00–12:00,
        // B 10:30–11:00 and C 11:00–11:30, A takes column 0, B column 1 and C reuses column 1, so
        // the cluster has 2 columns.
        var c = colEnds.indexOfFirst { end -> end <= it.startMs }   // primera columna libre
        if (c == -1) { c = colEnds.size; colEnds.add(it.endMs) } else colEnds[c] = it.endMs
        cluster.add(it to c)
        clusterEnd = maxOf(clusterEnd, it.endMs)
    }
    // Emits the last open cluster. With empty input nothing is added and the result is empty.
    flushCluster()
    return out
}

/**
 * Rango horario AUTO-ADAPTATIVO: toma la actividad del día y expande
 * defaultStart..defaultEndExclusive por un buffer de 1h a cada lado, redondeado a horas enteras y
 * limitado al día. Si la actividad cae fuera del rango default, aparecen esas horas (p. ej.
 * madrugada); sin actividad fuera, el rango default queda intacto. `last` es exclusivo.
 */
fun hourRangeFor(items: List<CalendarItem>, defaultStart: Int = 8, defaultEndExclusive: Int = 22): IntRange {
    var start = defaultStart
    var end = defaultEndExclusive
    for (it in items) {
        val sH = localMinutesIntoDay(it.startMs) / 60
        // The end hour is rounded up, so a block ending at 21:15 gives (1275 + 59) / 60 = 22, and
        // the range extends to 23 after the buffer.
        val eH = (localMinutesIntoDay(it.endMs) + 59) / 60          // fin exclusivo, redondeado hacia arriba
        // The range only ever grows from the default. Activity at 07:30 gives hour 7 and a start
        // of 6, which is clamped at 0 for early-morning items.
        if (sH - 1 < start) start = (sH - 1).coerceAtLeast(0)
        if (eH + 1 > end) end = (eH + 1).coerceAtMost(24)
    }
    // Callers read `last` as exclusive and stop at `hours.last - 1` for grid rows and the "now"
    // check.
    return start..end
}

/**
 * Convierte reservas y clases en bloques del calendario. Las reservas en estados ocultos se
 * descartan y las que no tienen hora de inicio van a la lista "sin hora"; las clases canceladas o
 * sin inicio se descartan.
 */
fun calendarItems(
    reservations: List<Reservation>,
    classes: List<ClassSession>,
): Pair<List<CalendarItem>, List<Reservation>> {
    val items = mutableListOf<CalendarItem>()
    val sinHora = mutableListOf<Reservation>()
    for (r in reservations) {
        // A null status counts as an empty string, so such reservations are shown. The comparison
        // ignores case.
        if ((r.status ?: "").uppercase() in HIDDEN_STATUSES) continue
        val start = r.startsAt.parseIsoMillis()
        if (start == null) {
            sinHora.add(r)
            continue
        }
        // A missing end, or one not after the start, becomes start + 90 min. For example, 19:00
        // with an end of 19:00 becomes 19:00–20:30.
        val end = r.endsAt.parseIsoMillis()?.takeIf { it > start } ?: (start + DEFAULT_DURATION_MS)
        items.add(CalendarItem.Resv(r, start, end))
    }
    for (c in classes) {
        // For classes only CANCELLED is hidden. Completed classes still appear, and a class with
        // no start is dropped instead of being listed as "Sin hora".
        if ((c.status ?: "").uppercase() == "CANCELLED") continue
        val start = c.startsAt.parseIsoMillis() ?: continue
        val end = c.endsAt.parseIsoMillis()?.takeIf { it > start } ?: (start + DEFAULT_DURATION_MS)
        items.add(CalendarItem.Cls(c, start, end))
    }
    return items to sinHora
}

/**
 * `status → (borde, fondo tint, texto)` para los bloques de reserva, con los pares `onXTint` del
 * tema.
 */
@Composable
fun reservationStatusAccent(status: String?): BlockAccent {
    val colors = IxnetraTheme.colors
    // A null or unrecognised status falls through to the success colours.
    return when ((status ?: "").uppercase()) {
        "CHECKED_IN" -> BlockAccent(colors.info, colors.infoTint, colors.onInfoTint)
        "PENDING" -> BlockAccent(colors.warning, colors.warningTint, colors.onWarningTint)
        "COMPLETED" -> {
            val muted = MaterialTheme.colorScheme.onSurfaceVariant
            BlockAccent(muted, MaterialTheme.colorScheme.surfaceContainer, muted)
        }
        "NO_SHOW", "CANCELLED" -> BlockAccent(colors.error, colors.errorTint, colors.onErrorTint)
        else -> BlockAccent(colors.success, colors.successTint, colors.onSuccessTint)   // CONFIRMED y demás
    }
}

/**
 * Classes always use purple, whatever their session status.
 */
@Composable
fun blockColorsFor(item: CalendarItem): BlockAccent = when (item) {
    is CalendarItem.Cls -> BlockAccent(tilePurple, tilePurple.copy(alpha = 0.12f), tilePurple)
    is CalendarItem.Resv -> reservationStatusAccent(item.reservation.status)
}

/** Bloque del calendario: borde izquierdo de color + fondo tinte. En modo compacto sólo el título. */
@Composable
fun CalendarBlockCard(
    item: CalendarItem,
    compact: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val (edge, tint) = blockColorsFor(item)
    // Clip comes before background and drawBehind, so both the tint and the 3 dp edge follow the
    // rounded corners. Clickable comes before padding, so the padded area is tappable too.
    Column(
        modifier
            .clip(RoundedCornerShape(IxnetraTheme.cornerRadius.md))
            .background(tint)
            .drawBehind { drawRect(edge, size = size.copy(width = 3.dp.toPx())) }
            .clickable(onClick = onClick)
            .padding(horizontal = IxnetraTheme.spacing.sm, vertical = IxnetraTheme.spacing.xs),
    ) {
        val title = when (item) {
            is CalendarItem.Resv -> item.reservation.displayName
            is CalendarItem.Cls -> "${item.session.product?.name ?: "Clase"} · ${item.session.enrolled}/${item.session.capacity}"
        }
        Text(title, color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.SemiBold,
            maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.labelMedium)
        if (!compact) {
            val sub = when (item) {
                is CalendarItem.Resv -> listOfNotNull(
                    item.reservation.partySize?.let { "$it pers." },
                    item.reservation.table?.number?.let { "Mesa $it" },
                ).joinToString(" · ")
                is CalendarItem.Cls -> item.session.assignedStaff?.displayName ?: ""
            }
            // When a reservation has neither party size nor table, the second line is omitted
            // entirely.
            if (sub.isNotBlank()) Text(sub, color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.labelSmall)
        }
    }
}

/** Grilla de fondo por hora (líneas en :00) — la altura por hora define la escala bloque↔hora.
 *  [onEmptySlotClick]: click en la grilla (vista día); `null` = no clickable (vista semana). */
@Composable
fun HourGridBackground(hours: IntRange, gutterWidth: Dp, onEmptySlotClick: (() -> Unit)?) {
    Column(
        Modifier.fillMaxWidth()
            .then(if (onEmptySlotClick != null) Modifier.clickable(onClick = onEmptySlotClick).pointerHand() else Modifier),
    ) {
        // Draws one row per hour up to, but not including, `last`. For 8..22 that is 14 rows, or
        // 896 dp at 64 dp per hour.
        for (h in hours.first until hours.last) {
            Row(Modifier.fillMaxWidth().height(HOUR_HEIGHT_DP.dp)) {
                Text("${h.toString().padStart(2, '0')}:00",
                    Modifier.width(gutterWidth).padding(top = IxnetraTheme.spacing.xxs, end = IxnetraTheme.spacing.sm),
                    color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall,
                    textAlign = androidx.compose.ui.text.style.TextAlign.End)
                Box(Modifier.fillMaxSize()) {
                    HorizontalDivider(color = MaterialTheme.colorScheme.surfaceContainer)
                }
            }
        }
    }
}

/**
 * Vista calendario de UN DÍA. Los bloques se POSICIONAN por hora: `top =
 * minutosDesdeHoraInicial × (HOUR_HEIGHT_DP/60)` y `alto = duración × (HOUR_HEIGHT_DP/60)` —
 * cada bloque es proporcional a su duración y queda alineado a su hora de inicio.
 * Las reservas `sinHora` (sin startsAt) se muestran arriba en una fila aparte.
 */
@Composable
fun DayCalendar(
    items: List<CalendarItem>,
    sinHora: List<Reservation>,
    nowMs: Long?,
    onItemClick: (CalendarItem) -> Unit,
    onEmptySlotClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val hours = hourRangeFor(items)
    val laid = layoutBlocks(items)
    val gutter = 52.dp
    val scroll = rememberScrollState()

    Column(modifier.verticalScroll(scroll)) {
        if (sinHora.isNotEmpty()) {
            Text("Sin hora", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
            Spacer(Modifier.height(IxnetraTheme.spacing.xs))
            Row(Modifier.horizontalScrollWithWheel(), horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm)) {
                sinHora.forEach { r ->
                    val it = CalendarItem.Resv(r, 0, 0)
                    CalendarBlockCard(it, compact = true, onClick = { onItemClick(it) }, modifier = Modifier.widthIn(max = 220.dp))
                }
            }
            Spacer(Modifier.height(IxnetraTheme.spacing.md))
        }

        BoxWithConstraints(Modifier.fillMaxWidth()) {
            val laneWidth = maxWidth - gutter
            // The grid is the only child that takes up space, so it sets the Box height. Blocks
            // and the "now" line are placed with offset, which adds no layout size, and they are
            // drawn above the grid.
            HourGridBackground(hours, gutter, onEmptySlotClick)
            val rangeStartMin = hours.first * 60

            // Bloques posicionados por hora dentro de la columna a la derecha del gutter,
            // distribuidos horizontalmente cuando se superponen (clusters de anchos iguales).
            laid.forEach { pos ->
                val it = pos.item
                val startMin = localMinutesIntoDay(it.startMs)
                val durMin = ((it.endMs - it.startMs) / 60_000L).toInt().coerceAtLeast(1)
                // Example: with a range starting at 8, a 09:30 block sits (570 − 480) / 60 × 64 =
                // 96 dp from the top.
                val topDp = ((startMin - rangeStartMin) / 60f * HOUR_HEIGHT_DP)
                // A 15-minute block would be 16 dp tall, so it is raised to 28 dp to stay readable
                // and tappable. It may then cover the start of the next slot.
                val heightDp = (durMin / 60f * HOUR_HEIGHT_DP).coerceAtLeast(28f)
                // Each overlap column takes an equal share of the lane. 4 dp are trimmed from the
                // width to leave a gap between neighbours.
                val colW = laneWidth / pos.columns
                CalendarBlockCard(
                    item = it,
                    compact = false,
                    onClick = { onItemClick(pos.item) },
                    modifier = Modifier
                        .offset(x = gutter + colW * pos.column, y = topDp.dp)
                        .width(colW - 4.dp)
                        .height(heightDp.dp),
                )
            }

            // Línea "ahora" cuando cae dentro del rango horario visible
            if (nowMs != null) {
                // Only the time of day is compared here. This check does not look at the date of
                // nowMs.
                val nowMin = localMinutesIntoDay(nowMs)
                if (nowMin >= rangeStartMin && nowMin < hours.last * 60) {
                    val y = ((nowMin - rangeStartMin) / 60f * HOUR_HEIGHT_DP)
                    // The 7 dp dot is shifted left and up so it sits centred on the left end of
                    // the 1.5 dp line.
                    Box(Modifier.offset(x = gutter - 4.dp, y = y.dp - 3.dp).size(7.dp).clip(CircleShape)
                        .background(MaterialTheme.colorScheme.primary))
                    Box(Modifier.offset(x = gutter, y = y.dp).fillMaxWidth().height(1.5.dp)
                        .background(MaterialTheme.colorScheme.primary))
                }
            }
        }
    }
}

/** Ficha de RESERVA con las acciones disponibles según su estado. */
@Composable
fun ReservationDetailDialog(
    r: Reservation,
    busy: Boolean,
    onConfirm: () -> Unit,
    onCheckIn: () -> Unit,
    onComplete: () -> Unit,
    onNoShow: () -> Unit,
    onReschedule: () -> Unit,
    onEdit: () -> Unit,
    onCancel: () -> Unit,
    onDismiss: () -> Unit,
) {
    IxnetraDialog(
        title = r.displayName,
        onDismiss = onDismiss,
        subtitle = listOf(
            r.startsAt.parseIsoMillis()?.let { localDateTimeLabel(it) } ?: "Sin hora",
            listOfNotNull(
                r.partySize?.let { "$it pers." },
                r.table?.number?.let { "Mesa $it" },
                r.phone?.takeIf { it.isNotBlank() },
            ).joinToString(" · "),
        ).filter { it.isNotBlank() }.joinToString(" · "),
    ) {
        // A null status becomes an empty string, which shows only Reagendar, Editar and Cancelar.
        val s = (r.status ?: "").uppercase()
        StatusChip(status = r.status)
        Spacer(Modifier.height(IxnetraTheme.spacing.md))
        FlowRow(horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm),
            verticalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm)) {
            // Actions by state: PENDING offers confirm, check-in and no-show, and CONFIRMED offers
            // check-in and no-show. CHECKED_IN offers only complete. While busy, every button is
            // disabled.
            if (s == "PENDING") OutlinedButton(onConfirm, enabled = !busy, shape = RoundedCornerShape(IxnetraTheme.cornerRadius.button)) { Text("Confirmar") }
            if (s == "PENDING" || s == "CONFIRMED") {
                OutlinedButton(onCheckIn, enabled = !busy, shape = RoundedCornerShape(IxnetraTheme.cornerRadius.button)) { Text("Check-in") }
                OutlinedButton(onNoShow, enabled = !busy, shape = RoundedCornerShape(IxnetraTheme.cornerRadius.button)) { Text("No-show") }
            }
            if (s == "CHECKED_IN") OutlinedButton(onComplete, enabled = !busy, shape = RoundedCornerShape(IxnetraTheme.cornerRadius.button)) { Text("Completar") }
            TextButton(onClick = onReschedule, enabled = !busy) { Text("Reagendar") }
            TextButton(onClick = onEdit, enabled = !busy) { Text("Editar") }
            TextButton(onClick = onCancel, enabled = !busy) { Text("Cancelar", color = MaterialTheme.colorScheme.error) }
        }
    }
}

/** Ficha de CLASE con la lista de asistentes y sus acciones. */
@Composable
fun ClassDetailDialog(
    cls: ClassSession,
    busy: Boolean,
    canManage: Boolean,
    onEnroll: () -> Unit,
    onRemoveAttendee: (String) -> Unit,
    onCheckInAttendee: (String) -> Unit,
    onNoShowAttendee: (String) -> Unit,
    onEdit: () -> Unit,
    onCancelSession: () -> Unit,
    onDismiss: () -> Unit,
) {
    // A class with zero or fewer available spots disables "Inscribir".
    val full = cls.available <= 0
    IxnetraDialog(
        title = cls.product?.name ?: "Clase",
        onDismiss = onDismiss,
        subtitle = listOfNotNull(
            cls.startsAt.parseIsoMillis()?.let { localDateTimeLabel(it) },
            cls.assignedStaff?.displayName,
            "${cls.enrolled}/${cls.capacity} inscritos",
        ).joinToString(" · "),
        actions = { PrimaryButton("Inscribir", onClick = onEnroll, enabled = !busy && !full, fullWidth = true) },
    ) {
        if (cls.reservations.isEmpty()) {
            Text("Sin inscritos aún.", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        } else {
            LazyColumn(Modifier.heightIn(max = 380.dp)) {
                // LazyColumn requires keys to be unique, so two attendees with the same id would
                // fail at runtime.
                items(cls.reservations, key = { it.id }) { r ->
                    Row(Modifier.fillMaxWidth().padding(vertical = IxnetraTheme.spacing.xs),
                        verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm)) {
                        Column(Modifier.weight(1f)) {
                            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.xs)) {
                                Text(r.displayName, color = MaterialTheme.colorScheme.onSurface,
                                    fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                                if (r.isWalkIn) Text("walk-in", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelSmall)
                            }
                            val contact = listOfNotNull(r.phone?.takeIf { it.isNotBlank() }, r.email?.takeIf { it.isNotBlank() }).joinToString(" · ")
                            if (contact.isNotBlank()) {
                                Text(contact, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1,
                                    overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.labelSmall)
                            }
                        }
                        StatusChip(status = r.status)
                        // Attendees in a terminal state get no action buttons, only their status
                        // chip.
                        if (!r.isTerminal) {
                            TextButton(onClick = { onCheckInAttendee(r.id) }, enabled = !busy) { Text("Entró") }
                            TextButton(onClick = { onNoShowAttendee(r.id) }, enabled = !busy) { Text("No asistió") }
                            TextButton(onClick = { onRemoveAttendee(r.id) }, enabled = !busy) { Text("Quitar", color = MaterialTheme.colorScheme.error) }
                        }
                    }
                }
            }
        }
        // Class-level actions appear only with manage permission and only while the session is not
        // cancelled.
        if (canManage && (cls.status ?: "").uppercase() != "CANCELLED") {
            Spacer(Modifier.height(IxnetraTheme.spacing.sm))
            Row(horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm)) {
                TextButton(onClick = onEdit, enabled = !busy) { Text("Editar clase") }
                TextButton(onClick = onCancelSession, enabled = !busy) { Text("Cancelar clase", color = MaterialTheme.colorScheme.error) }
            }
        }
    }
}

/**
 * Vista semana: 7 columnas, cada día con sus bloques compactos posicionados por hora. Tap en un
 * bloque → ficha; tap en una cabecera de día → abre el calendario ese día.
 */
@Composable
fun WeekCalendar(
    weekStartMs: Long,
    items: List<CalendarItem>,
    nowMs: Long,
    onItemClick: (CalendarItem) -> Unit,
    onDayClick: (Long) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Mediodía de cada día para que el inicio del día no dependa de cambios de horario
    val days = (0..6).map { startOfDayMillis(weekStartMs + it * DAY_MS + DAY_MS / 2) }
    // Items are bucketed by the local day of their start. Items outside the seven days are not
    // drawn, and a block that crosses midnight stays in the day it starts.
    val byDay = days.map { d -> items.filter { startOfDayMillis(it.startMs) == d } }
    // The range is computed over the whole week, so all seven columns share one hour scale and the
    // grid stays aligned.
    val hours = hourRangeFor(items)
    val gutter = 52.dp
    // Days are compared by start-of-day millis, so the header highlight matches whichever column
    // contains nowMs.
    val today = startOfDayMillis(nowMs)

    Column(modifier.verticalScroll(rememberScrollState())) {
        Row(Modifier.fillMaxWidth()) {
            Spacer(Modifier.width(gutter))
            days.forEach { d ->
                val isToday = d == today
                Text(
                    localDayLabel(d),
                    style = MaterialTheme.typography.labelMedium,
                    fontWeight = if (isToday) FontWeight.Bold else FontWeight.Normal,
                    color = if (isToday) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(IxnetraTheme.cornerRadius.sm))
                        .clickable { onDayClick(d) }
                        .padding(vertical = IxnetraTheme.spacing.xs),
                )
            }
        }

        BoxWithConstraints(Modifier.fillMaxWidth()) {
            // Each day gets one seventh of the width left after the hour gutter.
            val laneWidth = (maxWidth - gutter) / 7
            HourGridBackground(hours, gutter, null)
            val rangeStartMin = hours.first * 60

            byDay.forEachIndexed { dayIdx, dayItems ->
                layoutBlocks(dayItems).forEach { pos ->
                    val startMin = localMinutesIntoDay(pos.item.startMs)
                    val durMin = ((pos.item.endMs - pos.item.startMs) / 60_000L).toInt().coerceAtLeast(1)
                    val topDp = ((startMin - rangeStartMin) / 60f * HOUR_HEIGHT_DP)
                    // The compact minimum is 22 dp, below the 28 dp used in the day view.
                    val heightDp = (durMin / 60f * HOUR_HEIGHT_DP).coerceAtLeast(22f)
                    val colW = laneWidth / pos.columns
                    CalendarBlockCard(
                        item = pos.item,
                        compact = true,
                        onClick = { onItemClick(pos.item) },
                        modifier = Modifier
                            .offset(x = gutter + laneWidth * dayIdx + colW * pos.column, y = topDp.dp)
                            .width(colW - 2.dp)
                            .height(heightDp.dp),
                    )
                }
            }
        }
    }
}
