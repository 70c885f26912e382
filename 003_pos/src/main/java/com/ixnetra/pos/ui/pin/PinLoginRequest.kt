package com.ixnetra.pos.ui.pin

import androidx.compose.runtime.MutableState

import com.ixnetra.pos.core.api.IxnetraApi
import com.ixnetra.pos.core.model.PinLoginRes
import com.ixnetra.pos.core.printing.BoundVenue

/** Intento de login por PIN. Cualquier fallo se devuelve como PinLoginRes con el mensaje de error. */
private suspend fun pinLoginRequest(api: IxnetraApi, venue: BoundVenue, deviceSerial: String,
    pin: MutableState<String>) = runCatching {
    // The PIN is read from the state when the call runs; an exception without a message becomes
    // "Sin conexión".
    api.pinLogin(venue.id, pin.value, deviceSerial)
}.getOrElse { PinLoginRes(message = it.message ?: "Sin conexión") }
