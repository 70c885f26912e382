/*
 * Registers this device as a POS terminal of the given venue. On success it saves the venue and
 * serial into settings and publishes the serial through bindSuccessSerial; on failure it stores a
 * user-facing message in bindError.
 */
package com.ixnetra.pos.ui.shell

import androidx.compose.runtime.MutableState

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.api.IxnetraApi
import com.ixnetra.pos.core.model.Venue
import com.ixnetra.pos.core.printing.BoundVenue
import com.ixnetra.pos.core.printing.PosSettings

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun bindTerminal(
    onSettingsChange: (PosSettings) -> Unit,
    settings: PosSettings,
    venue: Venue,
    serial: String,
    api: IxnetraApi,
    token: String,
    bindSuccessSerial: MutableState<String?>,
    bindError: MutableState<String?>,
) {
    // The request runs on Dispatchers.IO, and the rest of the function resumes on the caller's
    // dispatcher, where the state writes happen.
    val result = withContext(Dispatchers.IO) { registerPosTerminal(api, venue, token, serial) }
    when (result) {
        is ApiResult.Ok -> {
            onSettingsChange(settings.copy(
                boundVenue = BoundVenue(venue.id, venue.name, venue.type),
                deviceSerial = serial,
            ))
            bindSuccessSerial.value = serial
        }
        is ApiResult.HttpError -> {
            // The body is cut to 140 characters, so a 500-character error page shows only its
            // start.
            bindError.value = "No se pudo registrar el equipo (${result.code}): ${result.body.take(140)}"
        }
        is ApiResult.NetworkError -> {
            // La vinculacion de un equipo nuevo requiere llegar al servidor.
            bindError.value = "Sin conexión — la vinculación requiere internet"
        }
    }
}
