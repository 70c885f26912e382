package com.ixnetra.pos.core.model

/**
 * Tipo de línea del carrito: un producto del catálogo o un importe libre.
 */
sealed class CartItemType {
    data class ProductItem(val productId: String) : CartItemType()
    data object CustomAmount : CartItemType()
}
