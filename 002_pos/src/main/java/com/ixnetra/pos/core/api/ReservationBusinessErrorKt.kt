/*
 * Turns the JSON body of a reservation HttpError into a ReservationBusinessError, reading message,
 * code and details.preview.
 */
@file:JvmName("ReservationBusinessErrorKt")

package com.ixnetra.pos.core.api

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** Parses the structured business-validation body off an HttpError; null if the body is not a JSON object. */
fun ApiResult.HttpError.reservationBusinessError(): ReservationBusinessError? {
    // A parse failure or a top level that is not an object yields null.
    val obj = runCatching { Json.parseToJsonElement(body).jsonObject }.getOrNull() ?: return null
    val details = obj["details"] as? JsonObject
    val previewEl = details?.get("preview")
    val preview = when (previewEl) {
        is JsonPrimitive -> previewEl.contentOrNull
        is JsonObject -> {
            // An object preview counts only when both occupancy and limit read as ints, so 8 and
            // 10 give "8 de 10".
            val occ = previewEl["occupancy"]?.jsonPrimitive?.intOrNull
            val limit = previewEl["limit"]?.jsonPrimitive?.intOrNull
            if (occ != null && limit != null) "$occ de $limit" else null
        }
        else -> null
    }
    // status takes the receiver's HTTP code, which also fills the fallback message when message
    // and errorMessage are both absent or JSON null.
    return ReservationBusinessError(
        status = code,
        message = (obj["message"] as? JsonPrimitive)?.contentOrNull
            ?: (obj["errorMessage"] as? JsonPrimitive)?.contentOrNull
            ?: "Error del servidor ($code)",
        code = obj["code"]?.jsonPrimitive?.contentOrNull,
        preview = preview,
    )
}
