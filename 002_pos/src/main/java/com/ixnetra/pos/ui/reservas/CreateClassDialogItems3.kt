/*
 * Maps a lazy-list index to a content type by applying contentType to items[index].
 */
package com.ixnetra.pos.ui.reservas

internal class CreateClassDialogItems3(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
