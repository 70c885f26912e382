package com.ixnetra.pos.ui.reservas

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.ixnetra.pos.core.model.ClassSession
import com.ixnetra.pos.core.model.Reservation
import com.ixnetra.pos.core.util.localMinutesIntoDay
import com.ixnetra.pos.core.util.parseIsoMillis
import com.ixnetra.pos.designsystem.theme.ActionPurple
import com.ixnetra.pos.designsystem.theme.Success
import com.ixnetra.pos.designsystem.theme.Warning
import kotlin.math.max

/** Un bloque posicionable: reserva o clase sobre el calendario del día. */
sealed interface CalendarItem {
    val startMs: Long
    val endMs: Long

    data class Resv(val reservation: Reservation, override val startMs: Long, override val endMs: Long) : CalendarItem
    data class Cls(val session: ClassSession, override val startMs: Long, override val endMs: Long) : CalendarItem
}

/** Un bloque ya posicionado: carril dentro de su cluster + cuántos carriles tiene el cluster. */
data class PositionedItem(val item: CalendarItem, val column: Int, val columnCount: Int)

// Estados de reserva que no ocupan el calendario (canceladas/completadas/no-show).
private val HIDDEN_STATUSES = setOf("CANCELLED", "COMPLETED", "NO_SHOW")

// Duración asumida (90 min) cuando falta la hora fin o no es posterior al inicio.
private const val DEFAULT_DURATION_MS = 90L * 60_000L

/** Altura de 1 hora en dp. */
const val HOUR_HEIGHT_DP = 64

/**
 * Empaqueta bloques en carriles evitando solapamiento (estilo iCal). Agrupa en clusters de eventos
 * que se solapan en el tiempo; dentro de cada cluster asigna el primer carril libre. Puro y
 * determinista: orden por hora de inicio.
 */
fun layoutBlocks(items: List<CalendarItem>): List<PositionedItem> {
    // sortedBy is stable, so blocks with the same start keep their input order, and lane
    // assignment stays deterministic.
    val sorted = items.sortedBy { it.startMs }
    val result = mutableListOf<PositionedItem>()

    var cluster = mutableListOf<Pair<CalendarItem, Int>>() // (item, carril) del cluster en curso
    var columnEnds = mutableListOf<Long>()                 // fin de cada carril del cluster en curso
    var clusterEnd = Long.MIN_VALUE                        // fin máximo del cluster en curso

    fun flushCluster() {
        // columnCount is the number of lanes opened in this cluster, and every block in the
        // cluster gets the same value so they all share one width.
        val cols = columnEnds.size
        cluster.forEach { (it, col) -> result.add(PositionedItem(it, col, cols)) }
        cluster = mutableListOf()
        columnEnds = mutableListOf()
    }

    for (item in sorted) {
        // Si empieza después de que terminó todo lo del cluster actual, el cluster cierra.
        if (cluster.isNotEmpty() && item.startMs >= clusterEnd) flushCluster()

        // Reuses the first lane whose last block ended at or before this start. For example,
        // 9:00–10:00 and 9:30–10:30 take lanes 0 and 1, and 10:00–11:00 then goes back to lane 0.
        val free = columnEnds.indexOfFirst { it <= item.startMs }
        val col: Int
        if (free >= 0) {
            columnEnds[free] = item.endMs
            col = free
        } else {
            columnEnds.add(item.endMs)
            col = columnEnds.size - 1
        }
        cluster.add(item to col)
        clusterEnd = max(clusterEnd, item.endMs)
    }
    flushCluster()
    return result
}

/**
 * Rango de horas del timeline: ancla en [defaultStart,defaultEndExclusive) y se expande si algún
 * bloque cae fuera (con 1h de aire), acotado a [0,24). Siempre cubre todos los eventos del día.
 */
fun hourRangeFor(items: List<CalendarItem>, defaultStart: Int = 8, defaultEndExclusive: Int = 22): IntRange {
    var start = defaultStart
    var end = defaultEndExclusive
    for (item in items) {
        val sH = localMinutesIntoDay(item.startMs) / 60
        val eMin = localMinutesIntoDay(item.endMs)
        // For example, a block from 7:30 to 9:10 gives sH=7 and eMin=550, so eH=10 and the range
        // widens to start=6, end=11.
        val eH = (eMin + 59) / 60 // hora "final" redondeada hacia arriba (ceil)
        // The range only ever grows and never shrinks below the defaults.
        if (sH - 1 < start) start = (sH - 1).coerceAtLeast(0)
        if (eH + 1 > end) end = (eH + 1).coerceAtMost(24)
    }
    return IntRange(start, end)
}

/**
 * Bloques del día + lista de reservas sin hora (_fallback_). Excluye canceladas/completadas/no-show.
 * De las clases solo se excluyen las canceladas y las que no tienen hora de inicio.
 */
fun calendarItems(reservations: List<Reservation>, classes: List<ClassSession>): Pair<List<CalendarItem>, List<Reservation>> {
    val items = mutableListOf<CalendarItem>()
    val sinHora = mutableListOf<Reservation>()
    for (r in reservations) {
        // A null status counts as empty, so the reservation is still shown.
        val s = (r.status ?: "").uppercase()
        if (s in HIDDEN_STATUSES) continue
        val start = parseIsoMillis(r.startsAt)
        if (start == null) {
            sinHora += r
            continue
        }
        // The end must be strictly after the start; otherwise a block starting at 10:00 runs until
        // 11:30.
        val end = parseIsoMillis(r.endsAt)?.takeIf { it > start } ?: (start + DEFAULT_DURATION_MS)
        items += CalendarItem.Resv(r, start, end)
    }
    for (c in classes) {
        val s = (c.status ?: "").uppercase()
        if (s == "CANCELLED") continue
        // A class without a start time is dropped rather than added to the fallback list.
        val start = parseIsoMillis(c.startsAt) ?: continue
        val end = parseIsoMillis(c.endsAt)?.takeIf { it > start } ?: (start + DEFAULT_DURATION_MS)
        items += CalendarItem.Cls(c, start, end)
    }
    return items to sinHora
}

/** Acento del bloque por estado/tipo. */
@Composable
fun accentFor(item: CalendarItem): Color = when (item) {
    is CalendarItem.Cls -> ActionPurple
    is CalendarItem.Resv -> when ((item.reservation.status ?: "").uppercase()) {
        "PENDING" -> Warning
        "CHECKED_IN" -> Success
        else -> MaterialTheme.colorScheme.primary
    }
}
