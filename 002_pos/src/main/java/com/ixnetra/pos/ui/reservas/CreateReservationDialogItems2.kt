/*
 * Maps a lazy-list index to a key by applying key to items[index].
 */
package com.ixnetra.pos.ui.reservas

internal class CreateReservationDialogItems2(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
