package com.ixnetra.pos.ui.reservas

import com.ixnetra.pos.core.model.Reservation

// Maps an attendee list index to the item's key.
internal class ClassDetailItemKeyMapper(
  private val key: (Any?) -> Any?,
  private val items: List<Reservation>,
) : (Int) -> Any? {
  /**
   * Throws IndexOutOfBoundsException if index falls outside this captured list.
   */
  override fun invoke(index: Int): Any? = key(items[index])
}
