package com.ixnetra.pos.ui.ventas

/** Same as [KeyByIndex] for the contentType slot. */
@Suppress("NOTHING_TO_INLINE")
internal inline fun ContentTypeByIndex(
    items: List<Any?>,
    crossinline contentType: (Any?) -> Any?,
): (index: Int) -> Any? = { index -> contentType(items[index]) }
