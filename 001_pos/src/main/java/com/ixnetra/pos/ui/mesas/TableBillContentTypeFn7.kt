package com.ixnetra.pos.ui.mesas

// Devuelve el tipo de contenido del elemento en la posición indicada.
class TableBillContentTypeFn7(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : Function1<Int, Any?> {
    /**
     * Index must be within 0 until items.size; contentType sees only the element.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
