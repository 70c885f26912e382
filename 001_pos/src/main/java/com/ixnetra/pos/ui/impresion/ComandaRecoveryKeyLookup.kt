package com.ixnetra.pos.ui.impresion

import com.ixnetra.pos.core.printing.PendingComanda

/** Maps a list index to the key of the item at that index. */
internal class ComandaRecoveryKeyLookup(
    private val key: (PendingComanda) -> Any,
    private val items: List<PendingComanda>,
) : (Int) -> Any {
    /**
     * Index must lie within items; Compose requires each returned key to be unique.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
