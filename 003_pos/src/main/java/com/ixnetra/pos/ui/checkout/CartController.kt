package com.ixnetra.pos.ui.checkout

import androidx.compose.runtime.mutableStateListOf

import com.ixnetra.pos.core.model.CartItem
import com.ixnetra.pos.core.model.CartItemType
import com.ixnetra.pos.core.model.CartState
import com.ixnetra.pos.core.model.Product
import com.ixnetra.pos.core.model.SelectedModifier
import com.ixnetra.pos.core.model.getPriceInCents

class CartController {

    /**
     * A snapshot-state list, so Compose readers recompose on every add, replace or remove.
     */
    val items = mutableStateListOf<CartItem>()

    /**
     * Copies the list with toList, so a CartState already handed out does not change when the cart
     * changes later.
     */
    val state: CartState
        get() = CartState(items = items.toList())

    /**
     * Agrega un producto. Si ya existe una linea identica (mismo producto, mismos modificadores
     * y misma nota), incrementa la cantidad en lugar de duplicar. Con modificadores/nota
     * diferentes crea una linea nueva (cada variante del pedido = su propia linea).
     */
    fun addProduct(product: Product, quantity: Int = 1, modifiers: List<SelectedModifier> = emptyList(), note: String? = null) {
        // List equality depends on order, so the same modifiers in another order start a separate
        // line. A null note and an empty note also start separate lines.
        val idx = items.indexOfFirst {
            it.type is CartItemType.ProductItem &&
                (it.type as CartItemType.ProductItem).productId == product.id &&
                it.selectedModifiers == modifiers &&
                it.itemNote == note
        }
        if (idx >= 0) {
            // Replaces the element with a copy instead of mutating it, so the state list registers
            // the change.
            items[idx] = items[idx].copy(quantity = items[idx].quantity + quantity)
        } else {
            items.add(
                CartItem(
                    type = CartItemType.ProductItem(product.id),
                    name = product.name,
                    unitPriceCents = product.getPriceInCents(),
                    quantity = quantity,
                    imageUrl = product.imageUrl,
                    color = product.color,
                    categoryId = product.categoryId ?: product.category?.id,
                    selectedModifiers = modifiers,
                    itemNote = note,
                ),
            )
        }
    }

    /**
     * Agrega un importe libre (concepto sin inventario). Siempre crea una linea nueva (no se
     * funde con otros conceptos). Importe <=0 se ignora; nombre vacio -> "Otro importe".
     */
    fun addCustomAmount(name: String, amountCents: Int) {
        if (amountCents <= 0) return
        items.add(
            CartItem(
                type = CartItemType.CustomAmount,
                name = name.ifBlank { "Otro importe" },
                unitPriceCents = amountCents,
                quantity = 1,
            ),
        )
    }

    fun increment(itemId: String) {
        val idx = items.indexOfFirst { it.id == itemId }
        // An unknown id is ignored.
        if (idx >= 0) items[idx] = items[idx].copy(quantity = items[idx].quantity + 1)
    }

    fun decrement(itemId: String) {
        val idx = items.indexOfFirst { it.id == itemId }
        if (idx < 0) return
        val item = items[idx]
        // Quantity never reaches zero: decrementing a single unit removes the line.
        if (item.quantity > 1) items[idx] = item.copy(quantity = item.quantity - 1)
        else items.removeAt(idx)
    }

    fun remove(itemId: String) {
        items.removeAll { it.id == itemId }
    }

    fun clear() {
        items.clear()
    }
}
