/*
 * Click action that makes a service current in the reservation form and resets the slot state tied
 * to the previous service.
 */
package com.ixnetra.pos.ui.reservas

import androidx.compose.runtime.MutableState
import com.ixnetra.pos.core.model.AvailabilitySlot
import com.ixnetra.pos.core.model.ServiceOption

// Selects a service and clears the previously loaded slots and slot selection.
private class CreateReservationSelectAction(
    private val svc: ServiceOption,
    private val serviceId: MutableState<String>,
    private val selectedSlot: MutableState<AvailabilitySlot?>,
    private val slots: MutableState<List<AvailabilitySlot>>,
) : () -> Unit {
    override fun invoke(): Unit {
            // Clearing both stops a slot loaded for the old service from staying selected or
            // listed.
            serviceId.value = svc.id; selectedSlot.value = null; slots.value = emptyList()
        }
}
