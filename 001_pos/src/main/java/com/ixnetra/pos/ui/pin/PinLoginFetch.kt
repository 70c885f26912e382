package com.ixnetra.pos.ui.pin

import androidx.compose.runtime.MutableState
import com.ixnetra.pos.core.api.IxnetraApi
import com.ixnetra.pos.core.model.PinLoginRes
import com.ixnetra.pos.core.printing.BoundVenue

/** Cualquier excepción del login se devuelve como PinLoginRes con un mensaje de error legible. */
internal suspend fun fetchPinLogin(
    api: IxnetraApi,
    venue: BoundVenue,
    deviceSerial: String,
    pin: MutableState<String>
): PinLoginRes =
    try { api.pinLogin(venue.id, pin.value, deviceSerial) }
    catch (e: Throwable) { PinLoginRes(message = e.message ?: "Sin conexión") }
