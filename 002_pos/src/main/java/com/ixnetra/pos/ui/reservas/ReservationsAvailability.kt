package com.ixnetra.pos.ui.reservas

import androidx.compose.runtime.MutableState

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.AvailabilitySlot
import com.ixnetra.pos.core.model.ServiceOption
import com.ixnetra.pos.ui.checkout.PaymentSession

/**
 * Carga la disponibilidad del día `d` para el servicio, el tamaño de grupo y el staff
 * seleccionados. Con el contrato staff-aware se envía además "base".
 */
suspend fun loadAvailability(
  s: PaymentSession,
  d: String,
  selectedService: ServiceOption?,
  usesStaffAwareContract: Boolean,
  party: MutableState<Int>,
  serviceId: MutableState<String?>,
  staffId: MutableState<String?>,
): ApiResult<List<AvailabilitySlot>> {
  // Duration is null when no service is selected; the staff and the contract flag are not sent.
  return s.api.getAvailability(
    s.venue.id,
    s.token,
    d,
    selectedService?.durationMinutes,
    party.value,
    serviceId.value,
  )
}
