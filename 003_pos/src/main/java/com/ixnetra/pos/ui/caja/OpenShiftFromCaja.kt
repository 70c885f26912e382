package com.ixnetra.pos.ui.caja

import androidx.compose.runtime.MutableState
import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.ui.checkout.PaymentSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Each call changes only one delegate. Success replaces the state with Open. Any failure leaves
 * the state as it was and sets a message, with server error bodies cut to 140 characters.
 */
private suspend fun openShiftFromCaja(
    session: PaymentSession,
    startingCash: Double,
    stateDelegate: MutableState<CajaState>,
    actionErrorDelegate: MutableState<String?>,
) {
    // Opening a shift goes through the server. Without connectivity no shift
    // is opened and the cajero is told so.
    when (val r = withContext(Dispatchers.IO) { openShiftRequest(session, startingCash) }) {
        is ApiResult.Ok -> stateDelegate.value = CajaState.Open(r.value)
        is ApiResult.HttpError ->
            actionErrorDelegate.value = "No se pudo abrir (${r.code}): ${r.body.take(140)}"
        is ApiResult.NetworkError ->
            actionErrorDelegate.value = "Sin conexión — la apertura de caja requiere internet"
    }
}
