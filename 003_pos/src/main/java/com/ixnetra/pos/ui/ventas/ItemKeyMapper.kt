package com.ixnetra.pos.ui.ventas

/** A key function that can be used to compose entries from a lazy items list. The factory method is
  * intended to be the trailing lambda expression for
  * [LazyListScope.items][androidx.compose.foundation.lazy.LazyListScope.items]. */
class ItemKeyMapper(private val key: (Any) -> Any, private val items: List<Any>) : (Int) -> Any {
  /**
   * Index must lie within items; the key comes from the element, not its position.
   */
  override fun invoke(index: Int): Any = key(items[index])
}
