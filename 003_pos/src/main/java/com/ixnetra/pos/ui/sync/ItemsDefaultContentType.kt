/*
 * Maps a list index to the content type of that element.
 */
package com.ixnetra.pos.ui.sync

private class ItemsDefaultContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
