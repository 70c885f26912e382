package com.ixnetra.pos.ui.reservas

import com.ixnetra.pos.core.model.Reservation

// Click action that checks in one attendee of the class detail list.
internal class ClassDetailCheckInAction(
  private val onCheckInAttendee: (String) -> Unit,
  private val reservation: Reservation,
) : () -> Unit {
  /**
   * Only the reservation id reaches the callback, not the reservation itself.
   */
  override fun invoke() = onCheckInAttendee(reservation.id)
}
