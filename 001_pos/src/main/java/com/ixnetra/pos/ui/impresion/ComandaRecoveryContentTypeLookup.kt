package com.ixnetra.pos.ui.impresion

import com.ixnetra.pos.core.printing.PendingComanda

/** Maps a list index to the content type of the item at that index. */
internal class ComandaRecoveryContentTypeLookup(
    private val contentType: (PendingComanda) -> Any?,
    private val items: List<PendingComanda>,
) : (Int) -> Any? {
    /**
     * Index must lie within items, or the list lookup throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
