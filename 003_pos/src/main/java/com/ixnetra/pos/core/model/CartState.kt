package com.ixnetra.pos.core.model

/**
 * Foto del carrito. Los precios incluyen IVA, así que el subtotal es la suma de
 * las líneas y el total es el mismo monto.
 */
data class CartState(val items: List<CartItem> = emptyList()) {
    val isEmpty: Boolean get() = items.isEmpty()

    /** Igual que [isEmpty], para quien lo llama como función. */
    @JvmName("isEmptyCall")
    fun isEmpty(): Boolean = items.isEmpty()

    val subtotalCents: Int get() = items.sumOf { it.totalCents }

    val totalCents: Int get() = subtotalCents
}
