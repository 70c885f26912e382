package com.ixnetra.pos.ui.checkout

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.ixnetra.pos.core.model.CartItem
import com.ixnetra.pos.core.model.CartItemType
import com.ixnetra.pos.core.model.CartState
import com.ixnetra.pos.core.model.priceInCents
import com.ixnetra.pos.core.model.Product
import com.ixnetra.pos.core.model.SelectedModifier

/**
 * In-memory cart controller.
 *
 * Adding a product that already exists as a row with the same product id AND
 * the same modifier/note set bumps that line's quantity instead of appending
 * a duplicate row. A *different* modifier set always stays its own line.
 *
 * A weight-sold cart row (with [CartItem.weightKg]) is never merged, and
 * [increment]/[decrement] never bump its quantity.
 */
class CartController {
    val items: SnapshotStateList<CartItem> = mutableStateListOf<CartItem>()

    /**
     * Each read builds a new list copy, so later cart changes don't alter a state already taken.
     */
    val state: CartState get() = CartState(items = items.toList())

    fun addProduct(
        product: Product,
        quantity: Int = 1,
        modifiers: List<SelectedModifier> = emptyList(),
        note: String? = null,
        weightKg: Double? = null,
    ) {
        // Weight-sold items are never merged — a scale reading (gram/kg)
        // has no meaningful "+1" increment and every reading is its own line.
        val existingIndex = if (weightKg == null) {
            items.indexOfFirst {
                val type = it.type
                // List equality is order-sensitive, so the same modifiers picked in a different
                // order start a separate line.
                type is CartItemType.ProductItem &&
                    type.productId == product.id &&
                    it.weightKg == null &&
                    it.selectedModifiers == modifiers &&
                    it.itemNote == note
            }
        } else {
            -1
        }
        if (existingIndex >= 0) {
            val existing = items[existingIndex]
            // The requested quantity is added to the existing one, for example 2 on the row plus 3
            // added gives 5.
            items[existingIndex] = existing.copy(quantity = existing.quantity + quantity)
        } else {
            items.add(
                CartItem(
                    type = CartItemType.ProductItem(product.id),
                    name = product.name,
                    unitPriceCents = product.priceInCents,
                    quantity = if (weightKg != null) 1 else quantity,
                    imageUrl = product.imageUrl,
                    color = product.color,
                    categoryId = product.categoryId ?: product.category?.id,
                    selectedModifiers = modifiers,
                    itemNote = note,
                    weightKg = weightKg,
                ),
            )
        }
    }

    fun addCustomAmount(name: String, amountCents: Int) {
        // Zero or negative amounts are dropped silently, with no row added.
        if (amountCents <= 0) return
        val resolvedName = name.ifBlank { "Otro importe" }
        items.add(
            CartItem(
                type = CartItemType.CustomAmount,
                name = resolvedName,
                unitPriceCents = amountCents,
                quantity = 1,
            ),
        )
    }

    fun increment(itemId: String) {
        val index = items.indexOfFirst { it.id == itemId }
        if (index >= 0 && items[index].weightKg == null) {
            items[index] = items[index].copy(quantity = items[index].quantity + 1)
        }
    }

    fun decrement(itemId: String) {
        val index = items.indexOfFirst { it.id == itemId }
        if (index < 0) return
        val current = items[index]
        // A weight-sold row, or any row at quantity 1, is removed outright rather than dropping to
        // zero, so decrementing a weighed line deletes it.
        if (current.quantity > 1 && current.weightKg == null) {
            items[index] = current.copy(quantity = current.quantity - 1)
        } else {
            items.removeAt(index)
        }
    }

    fun remove(itemId: String) {
        items.removeAll { it.id == itemId }
    }

    fun clear() {
        items.clear()
    }
}
