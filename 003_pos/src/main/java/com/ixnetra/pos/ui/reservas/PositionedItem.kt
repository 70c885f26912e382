package com.ixnetra.pos.ui.reservas

/** Item con su columna y el número total de columnas en que se reparte. */
data class PositionedItem(val item: CalendarItem, val column: Int, val columns: Int)
