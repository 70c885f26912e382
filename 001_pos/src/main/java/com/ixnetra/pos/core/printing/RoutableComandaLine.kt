package com.ixnetra.pos.core.printing

/**
 * A comanda line annotated with its product + category so it can be
 * routed to a destination printer.
 */
data class RoutableComandaLine(
    val productId: String?,
    val categoryId: String?,
    val comanda: ComandaLine,
)
