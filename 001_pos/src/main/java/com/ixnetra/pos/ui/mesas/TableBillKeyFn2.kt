package com.ixnetra.pos.ui.mesas

// Devuelve la clave del elemento en la posición indicada.
class TableBillKeyFn2(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : Function1<Int, Any?> {
    /**
     * Index must be within 0 until items.size, or items[index] throws; the key is computed from
     * the element, not the index.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
