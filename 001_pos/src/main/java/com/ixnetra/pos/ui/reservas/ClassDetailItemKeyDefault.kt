package com.ixnetra.pos.ui.reservas

// Default content type of the attendee list items: none.
internal object ClassDetailItemKeyDefault : (Any?) -> Nothing? {
  /**
   * The item is ignored, so every row gets the same null type.
   */
  override fun invoke(item: Any?): Nothing? = null
}
