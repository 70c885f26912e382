/*
 * Turns a per-item content-type lambda into a lookup by index over a fixed list.
 */
package com.ixnetra.pos.ui.cocina

private class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
