/*
 * Sorts rows with isPrimary true first: comparing b to a reverses Boolean order (false < true).
 */
package com.ixnetra.pos.core.api

import com.ixnetra.pos.core.model.OrderCustomerRow

/** Mayor prioridad = isPrimary; luego orden estable (0). */
class OrderCustomerRowPrimaryComparator : Comparator<OrderCustomerRow> {
    override fun compare(a: OrderCustomerRow, b: OrderCustomerRow): Int =
        compareValues(b.isPrimary, a.isPrimary)
}
