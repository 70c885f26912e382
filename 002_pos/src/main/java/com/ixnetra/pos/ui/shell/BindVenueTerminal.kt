/*
 * Runs terminal registration off the caller's thread and reports the outcome only through the
 * supplied callbacks: a copied settings object plus the serial on success, or a Spanish message on
 * failure.
 */
package com.ixnetra.pos.ui.shell

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.api.IxnetraApi
import com.ixnetra.pos.core.model.Venue
import com.ixnetra.pos.core.printing.BoundVenue
import com.ixnetra.pos.core.printing.PosSettings

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Registers this terminal for [venue] and, on success, persists the binding (venue + serial) into
 * [PosSettings]; failures are reported through [setBindError].
 */
internal suspend fun bindVenueTerminal(
    settings: PosSettings,
    venue: Venue,
    serial: String,
    api: IxnetraApi,
    token: String,
    onSettingsChange: (PosSettings) -> Unit,
    setBindSuccessSerial: (String) -> Unit,
    setBindError: (String) -> Unit
) {
    // The call runs on Dispatchers.IO, and withContext returns to the caller's context before any
    // callback below fires.
    when (val reg = withContext(Dispatchers.IO) { registerTerminal(api, venue, token, serial) }) {
        is ApiResult.Ok -> {
            // Settings are copied, not mutated; only boundVenue and deviceSerial change, and every
            // other field carries over.
            onSettingsChange(settings.copy(
                boundVenue = BoundVenue(id = venue.id, name = venue.name, type = venue.type),
                deviceSerial = serial
            ))
            // The serial is reported only after onSettingsChange has received the new binding.
            setBindSuccessSerial(serial)
        }
        is ApiResult.HttpError -> setBindError("No se pudo registrar el equipo (${reg.code}): ${reg.body.take(140)}")
        is ApiResult.NetworkError -> setBindError("Sin conexión — la vinculación requiere internet")
    }
}
