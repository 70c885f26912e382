package com.ixnetra.pos.ui.impresion

import kotlinx.serialization.json.Json

/**
 * Error bodies may carry extra fields, and ignoring unknown keys keeps them from failing message
 * extraction.
 */
private val printerErrorJson = Json { ignoreUnknownKeys = true }

/**
 * Extracts the trimmed `message` field from a printer error response body,
 * or null when the body can't be parsed or the message is blank.
 */
private fun serverMessage(body: String): String? {
    val parsed = runCatching { printerErrorJson.decodeFromString<PrinterErrorBody>(body) }.getOrNull()
    val msg = parsed?.message
    return msg?.trim()?.takeIf { it.isNotBlank() }
}
