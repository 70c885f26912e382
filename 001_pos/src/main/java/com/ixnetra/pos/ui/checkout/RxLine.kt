/*
 * Holds one cart line with its modifier text, quantity, total and category.
 */
package com.ixnetra.pos.ui.checkout

internal data class RxLine(
    val name: String,
    val modifiers: String,
    val qty: Int,
    val lineTotal: Double,
    val cat: RxCat,
)
