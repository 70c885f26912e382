/*
 * Registers a terminal serial against a venue and reports the outcome through state that the
 * caller owns. On success, the venue and serial are written into settings through
 * onSettingsChange, and bindSuccessSerial is set. On an HTTP or network failure, a user-facing
 * message is stored in bindError.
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

suspend fun registerDevice(
    onSettingsChange: (PosSettings) -> Unit,
    settings: PosSettings,
    venue: Venue,
    serial: String,
    api: IxnetraApi,
    token: String,
    bindSuccessSerial: MutableState<String>,
    bindError: MutableState<String>,
) {
    // The call runs on the IO dispatcher, and withContext then resumes the caller's context for
    // the state writes below.
    val result = withContext(Dispatchers.IO) { registerPosTerminal(api, venue, token, serial) }
    when (result) {
        is ApiResult.Ok -> {
            // The data-class copy changes only boundVenue and deviceSerial. All other settings are
            // kept.
            onSettingsChange(
                settings.copy(boundVenue = BoundVenue(venue.id, venue.name, venue.type), deviceSerial = serial),
            )
            bindSuccessSerial.value = serial
        }
        is ApiResult.HttpError -> bindError.value =
            "No se pudo registrar el equipo (${result.code}): ${result.body.take(140)}"
        is ApiResult.NetworkError -> bindError.value = "Sin conexión — la vinculación requiere internet"
    }
}
