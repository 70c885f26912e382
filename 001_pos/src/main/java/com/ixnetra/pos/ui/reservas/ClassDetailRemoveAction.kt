package com.ixnetra.pos.ui.reservas

import com.ixnetra.pos.core.model.Reservation

// Click action that removes one attendee from the class detail list.
internal class ClassDetailRemoveAction(
  private val onRemoveAttendee: (String) -> Unit,
  private val reservation: Reservation,
) : () -> Unit {
  /**
   * Only the reservation id reaches the callback, not the reservation itself.
   */
  override fun invoke() = onRemoveAttendee(reservation.id)
}
