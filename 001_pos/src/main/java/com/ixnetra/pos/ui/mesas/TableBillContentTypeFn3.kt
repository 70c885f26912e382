package com.ixnetra.pos.ui.mesas

// Devuelve el tipo de contenido del elemento en la posición indicada.
class TableBillContentTypeFn3(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : Function1<Int, Any?> {
    /**
     * items[index] throws outside 0 until items.size; a null result from contentType is passed on
     * unchanged.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
