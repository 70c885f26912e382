/*
 * Click handler for a service option: it stores the option's id as the chosen service and clears
 * both the picked slot and the loaded slots.
 */
package com.ixnetra.pos.ui.reservas

import androidx.compose.runtime.MutableState

import com.ixnetra.pos.core.model.AvailabilitySlot
import com.ixnetra.pos.core.model.ServiceOption

// Extracted lambda from CreateReservationDialog
internal class CreateReservationDialogServiceClick(
    private val svc: ServiceOption,
    private val serviceId: MutableState<String?>,
    private val selectedSlot: MutableState<AvailabilitySlot?>,
    private val slots: MutableState<List<AvailabilitySlot>?>
) : Function0<Unit> {
    override fun invoke() {
        serviceId.value = svc.id
        // A slot picked under the previous service no longer applies, so the selection is cleared,
        // and slots becomes an empty list rather than null.
        selectedSlot.value = null
        slots.value = emptyList()
    }
}
