package com.ixnetra.pos.core.api

import com.ixnetra.pos.core.model.OrderCustomerRow

// Sorts primary customers ahead of the others.
class OrderCustomerPrimaryComparator : Comparator<OrderCustomerRow> {
    override fun compare(a: OrderCustomerRow, b: OrderCustomerRow): Int {
        // Operands are swapped because false compares below true; equal flags give 0.
        return b.isPrimary.compareTo(a.isPrimary)
    }
}
