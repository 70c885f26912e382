package com.ixnetra.pos.ui.reservas

import androidx.compose.runtime.MutableState

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.AvailabilitySlot
import com.ixnetra.pos.ui.checkout.PaymentSession

/** Lista de horarios libres para el día/covers/servicio dados. */
private suspend fun fetchAvailability(
    session: PaymentSession,
    date: String,
    partySize: MutableState<Int>,
    serviceId: MutableState<String?>,
): ApiResult<List<AvailabilitySlot>> = session.api.getAvailability(
    venueId = session.venue.id,
    token = session.token,
    date = date,
    partySize = partySize.value,
    productId = serviceId.value,
)
