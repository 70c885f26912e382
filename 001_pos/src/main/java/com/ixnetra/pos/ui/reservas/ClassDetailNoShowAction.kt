package com.ixnetra.pos.ui.reservas

import com.ixnetra.pos.core.model.Reservation

// Click action that marks one attendee of the class detail list as no-show.
internal class ClassDetailNoShowAction(
  private val onNoShowAttendee: (String) -> Unit,
  private val reservation: Reservation,
) : () -> Unit {
  /**
   * Only the reservation id reaches the callback, not the reservation itself.
   */
  override fun invoke() = onNoShowAttendee(reservation.id)
}
