/*
 * Draws one attendee row of a lazy list, looking up the reservation by the index the list passes
 * in. While attendeeIsPending holds, the row shows three buttons, and each calls its callback with
 * the reservation id through a small action object. The busy flag disables all three buttons
 * together. Otherwise a status chip replaces the buttons.
 */
package com.ixnetra.pos.ui.reservas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.ixnetra.pos.core.model.Reservation
import com.ixnetra.pos.designsystem.theme.IxnetraTheme

// One attendee row of the class detail list: name with party size, then
// check-in / no-show / remove actions while pending, otherwise a status chip.
internal class ClassDetailItemContent(
  private val items: List<Reservation>,
  private val onCheckInAttendee: (String) -> Unit,
  private val busy: Boolean,
  private val onNoShowAttendee: (String) -> Unit,
  private val onRemoveAttendee: (String) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
  @Composable
  override fun invoke(scope: LazyItemScope, index: Int) {
    // The index comes from the lazy list, so items must be the same list that set the item count,
    // or this lookup throws.
    val reservation = items[index]
    Row(
      modifier = Modifier
        .fillMaxWidth()
        .padding(vertical = IxnetraTheme.spacing.xxs),
      verticalAlignment = Alignment.CenterVertically,
      horizontalArrangement = Arrangement.Start,
    ) {
      // Party size is only shown when more than one person is booked.
      val party = (reservation.partySize ?: 1).let { if (it > 1) " ($it)" else "" }
      // weight(1f) gives the name all the width left after the buttons or chip, so a long name
      // takes less room instead of pushing them off the row.
      Text(
        text = "• ${reservation.displayName}$party",
        modifier = Modifier.weight(1f),
        style = MaterialTheme.typography.bodySmall,
      )
      if (attendeeIsPending(reservation.status)) {
        // remember, keyed on the callback and the reservation, keeps one action object across
        // recompositions until either changes, so onClick stays the same instance.
        TextButton(
          onClick = remember(onCheckInAttendee, reservation) {
            ClassDetailCheckInAction(onCheckInAttendee, reservation)
          },
          enabled = !busy,
          content = { Text("Entró") },
        )
        TextButton(
          onClick = remember(onNoShowAttendee, reservation) {
            ClassDetailNoShowAction(onNoShowAttendee, reservation)
          },
          enabled = !busy,
          content = { Text("No asistió") },
        )
        TextButton(
          onClick = remember(onRemoveAttendee, reservation) {
            ClassDetailRemoveAction(onRemoveAttendee, reservation)
          },
          enabled = !busy,
          content = { Text("Quitar", color = MaterialTheme.colorScheme.error) },
        )
      } else {
        // Non-pending rows have no buttons, so busy has no effect on them.
        StatusChip(status = reservation.status)
      }
    }
  }
}
