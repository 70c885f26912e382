package com.ixnetra.pos.ui.cocina

import com.ixnetra.pos.core.model.KdsOrderDto

/** Venue types for which the kitchen board applies. */
private val FOOD_VENUE_TYPES = setOf(
    "RESTAURANT", "BAR", "CAFE", "BAKERY", "FOOD_TRUCK", "FAST_FOOD", "CATERING", "CLOUD_KITCHEN",
)

/** How long a ticket may wait before it counts as late (10 min). */
private const val LATE_THRESHOLD_MS = 600_000L

/** A null type is treated as in-scope; only an explicit non-food type withholds it. */
fun isFoodVenue(type: String?): Boolean = type == null || type in FOOD_VENUE_TYPES

// ── Pure KDS rules ────────────────────────────────────────────────────────────

/** Next board column for a ticket (NEW → PREPARING → READY → COMPLETED); null for any other status. */
fun nextKdsStatus(status: String): String? = when (status) {
    "NEW" -> "PREPARING"
    "PREPARING" -> "READY"
    "READY" -> "COMPLETED"
    else -> null
}

/**
 * Button text for advancing a ticket; any status outside NEW, PREPARING and READY falls back to
 * "Listo".
 */
fun advanceLabel(status: String): String = when (status) {
    "NEW" -> "Preparar"
    "PREPARING" -> "Listo"
    "READY" -> "Entregar"
    else -> "Listo"
}

/**
 * Every type other than TAKEOUT and DELIVERY, including unknown ones, shows as "En mesa".
 */
fun orderTypeLabel(type: String): String = when (type) { "TAKEOUT" -> "Para llevar"; "DELIVERY" -> "Domicilio"; else -> "En mesa" }

/**
 * A ticket is "late" once it has been waiting ≥ 10 min and isn't ready/delivered yet.
 * Terminal states stop counting as late.
 */
fun isLate(elapsedMs: Long, status: String): Boolean =
    elapsedMs >= LATE_THRESHOLD_MS && status != "READY" && status != "COMPLETED"

/**
 * Shows m:ss under an hour and h:mm:ss from one hour on, e.g. 65_000 ms gives "1:05" and 3_725_000
 * ms gives "1:02:05".
 */
fun elapsedLabel(elapsedMs: Long): String {
    // A negative elapsed time shows as 0:00.
    val total = (elapsedMs / 1000).coerceAtLeast(0)
    val h = total / 3600
    val m = (total % 3600) / 60
    val s = total % 60
    return when {
        h > 0 -> "$h:${m.toString().padStart(2, '0')}:${s.toString().padStart(2, '0')}"
        else -> "$m:${s.toString().padStart(2, '0')}"
    }
}

/**
 * Completed tickets never show, not even under ALL; a null filter status keeps every other status.
 */
fun visibleKdsOrders(orders: List<KdsOrderDto>, filter: KdsFilter): List<KdsOrderDto> =
    orders
        .filter { it.status != "COMPLETED" }
        .filter { filter.status == null || it.status == filter.status }
