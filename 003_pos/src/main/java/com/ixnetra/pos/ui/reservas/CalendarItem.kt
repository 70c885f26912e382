package com.ixnetra.pos.ui.reservas

import com.ixnetra.pos.core.model.ClassSession
import com.ixnetra.pos.core.model.Reservation

/**
 * Un item del calendario con su rango de tiempo: una reservación o una clase.
 */
sealed class CalendarItem {
    /**
     * Both subtypes carry their time range here, so calendar code can handle reservations and
     * classes alike without checking the subtype.
     */
    abstract val startMs: Long
    abstract val endMs: Long

    data class Resv(val reservation: Reservation, override val startMs: Long, override val endMs: Long) : CalendarItem()
    data class Cls(val session: ClassSession, override val startMs: Long, override val endMs: Long) : CalendarItem()
}
