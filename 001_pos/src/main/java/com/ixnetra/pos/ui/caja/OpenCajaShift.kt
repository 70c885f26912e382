/*
 * Opens a caja shift through requestOpenShift and shows the outcome: success sets state to Open
 * with the returned shift, while HTTP or network failures only write a Spanish message to
 * actionError and leave state unchanged.
 */
package com.ixnetra.pos.ui.caja

import androidx.compose.runtime.MutableState

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.ui.checkout.PaymentSession

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Open the shift, then reflect it directly. */
internal suspend fun openCajaShift(
    session: PaymentSession,
    startingCash: Double,
    state: MutableState<CajaState>,
    actionError: MutableState<String?>,
) {
    // The request runs on Dispatchers.IO, but the branches resume on the caller's context, so the
    // MutableState writes happen there; HTTP error bodies are cut to 140 characters.
    when (val res = withContext(Dispatchers.IO) { requestOpenShift(session, startingCash) }) {
        is ApiResult.Ok -> state.value = CajaState.Open(res.value)
        is ApiResult.HttpError ->
            actionError.value = "No se pudo abrir (${res.code}): ${res.body.take(140)}"
        is ApiResult.NetworkError ->
            actionError.value = "Sin conexión — la apertura de caja requiere internet"
    }
}
