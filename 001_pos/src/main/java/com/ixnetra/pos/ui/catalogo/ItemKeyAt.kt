/*
 * Maps an index to the key of items[index]; out-of-range indexes throw.
 */
package com.ixnetra.pos.ui.catalogo

internal class ItemKeyAt(
    private val key: Function1<Any?, Any>,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    override operator fun invoke(index: Int): Any = key(items[index])
}
