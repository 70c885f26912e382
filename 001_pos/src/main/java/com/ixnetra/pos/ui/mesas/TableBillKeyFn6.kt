package com.ixnetra.pos.ui.mesas

// Devuelve la clave del elemento en la posición indicada.
class TableBillKeyFn6(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : Function1<Int, Any?> {
    /**
     * An out-of-range index throws from items[index] before key runs.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
