/*
 * Adapts a per-item content-type function to lookup by index into items.
 */
package com.ixnetra.pos.ui.cocina

class CocinaGridContentTypeOf(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
