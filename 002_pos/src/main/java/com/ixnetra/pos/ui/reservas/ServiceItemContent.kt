/*
 * Shows one row of the service list as clickable text whose colour, weight and background show
 * whether it is the selected service. The row reads serviceId to decide this. A tap writes the new
 * id and clears the chosen slot and the slot list, so availability must be loaded again for the
 * new service. Taps are disabled while busy is true.
 */
package com.ixnetra.pos.ui.reservas

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.ixnetra.pos.core.model.AvailabilitySlot
import com.ixnetra.pos.core.model.ServiceOption
import com.ixnetra.pos.designsystem.theme.IxnetraTheme

/** Ítem seleccionable de la lista de servicios; al tocarlo actualiza el servicio y los horarios. */
class ServiceItemContent(
    private val items: List<ServiceOption>,
    private val busy: Boolean,
    private val serviceId: MutableState<String?>,
    private val selectedSlot: MutableState<AvailabilitySlot?>,
    private val slots: MutableState<List<AvailabilitySlot>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items, or items[index] throws IndexOutOfBoundsException.
        val svc = items[index]
        // A row counts as selected only when its id equals serviceId.value.
        val selected = svc.id == serviceId.value
        val bg = if (selected) MaterialTheme.colorScheme.primary.copy(alpha = 0.12f) else Color.Transparent
        // El manejador se recuerda por servicio.
        val onClick = remember(svc) {
            {
                serviceId.value = svc.id
                // Clearing both stops a slot loaded for the earlier service from staying selected
                // or shown after the switch.
                selectedSlot.value = null
                slots.value = emptyList()
            }
        }
        // Because clickable comes before padding, the whole padded, rounded area takes taps.
        Text(
            text = svc.name,
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(8.dp))
                .background(bg)
                .clickable(enabled = !busy, onClick = onClick)
                .padding(IxnetraTheme.spacing.sm),
            color = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
