package com.ixnetra.pos.ui.ventas

/** A content type function that can be used to compose entries from a lazy items list. The factory
  * method is intended to be the trailing lambda expression for
  * [LazyListScope.items][androidx.compose.foundation.lazy.LazyListScope.items].
  */
class ItemContentTypeMapper(
  private val contentType: (Any) -> Any?,
  private val items: List<Any>,
) : (Int) -> Any? {
  /**
   * A null result means no specific content type; an out-of-range index throws.
   */
  override fun invoke(index: Int): Any? = contentType(items[index])
}
