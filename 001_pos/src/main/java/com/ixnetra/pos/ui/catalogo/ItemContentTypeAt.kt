/*
 * Turns an index into the content type of the item at that index.
 */
package com.ixnetra.pos.ui.catalogo

internal class ItemContentTypeAt(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
