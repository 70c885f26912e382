/*
 * Maps a list index to the key computed from the item at that index.
 */
package com.ixnetra.pos.ui.catalogo

class ItemKeyLambda(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (@ParameterName(name = "index") Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
