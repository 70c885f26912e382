/*
 * Holds a product's price and category; soldOut and inCart default to false and zero.
 */
package com.ixnetra.pos.ui.checkout

internal data class RxProduct(
    val name: String,
    val price: Double,
    val cat: RxCat,
    val soldOut: Boolean = false,
    val inCart: Int = 0,
)
