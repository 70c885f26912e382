/*
 * Draws one selectable service row of a lazy list, looked up by index in items. A row is active
 * when its id equals the current serviceId value. Active rows get primary-coloured semibold text
 * over a rounded background tinted with primary at 0.12 alpha. Tapping is turned off while busy.
 * Otherwise the click handler built by ServiceClick receives the service together with serviceId,
 * selectedSlot and slots, the states that a change of service works on.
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

/** Un servicio de la lista; el activo va resaltado en el color primario. */
private class ServiceOptionItem(
    private val items: List<ServiceOption>,
    private val busy: Boolean,
    private val serviceId: MutableState<String?>,
    private val selectedSlot: MutableState<AvailabilitySlot?>,
    private val slots: MutableState<List<AvailabilitySlot>>,
) {
    /**
     * Because this is an operator extension on LazyItemScope, it can only be invoked inside a lazy
     * list item block, with that item's index.
     */
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // The index must lie in 0 until items.size, or this lookup throws
        // IndexOutOfBoundsException.
        val svc = items[index]
        // Reading serviceId.value during composition makes every row recompose when the selection
        // changes, so the highlight moves without further calls.
        val active = svc.id == serviceId.value
        // remember(svc) keeps the same ServiceClick across recompositions until the service at
        // this index changes, while busy only switches enabled on and off.
        Text(
            text = svc.name,
            color = if (active) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
            fontWeight = if (active) FontWeight.SemiBold else FontWeight.Normal,
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(8.dp))
                .background(if (active) MaterialTheme.colorScheme.primary.copy(alpha = 0.12f) else Color.Transparent)
                .clickable(enabled = !busy, onClick = remember(svc) { ServiceClick(svc, serviceId, selectedSlot, slots) })
                .padding(IxnetraTheme.spacing.sm),
        )
    }
}
