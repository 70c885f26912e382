package com.ixnetra.pos.ui.ventas

/** Maps a list index to the [key] of the item at that index. */
@Suppress("NOTHING_TO_INLINE")
internal inline fun KeyByIndex(
    items: List<Any?>,
    crossinline key: (Any?) -> Any?,
): (index: Int) -> Any? = { index -> key(items[index]) }
