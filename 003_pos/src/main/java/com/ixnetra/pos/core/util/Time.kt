package com.ixnetra.pos.core.util

import java.time.Instant
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

// Fechas y horas del POS. Los instantes viajan como ISO-8601 (UTC) y se muestran en la
// zona horaria de esta máquina.

private val ES = Locale.forLanguageTag("es-MX")
private val DATE_TIME_LABEL = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm", ES)
private val DAY_LABEL = DateTimeFormatter.ofPattern("EEE d", ES)

private fun local(ms: Long) = Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault())

/** Hora actual en epoch millis. */
fun nowEpochMillis(): Long = System.currentTimeMillis()

/** Instante ISO-8601 en UTC, p. ej. "2024-05-01T18:30:00Z". */
fun isoFromEpochMillis(ms: Long): String = Instant.ofEpochMilli(ms).toString()

/**
 * Epoch millis de un texto ISO-8601: con "Z" u offset, o sin zona (hora local).
 * Nulo, en blanco o ilegible → null.
 */
fun parseIsoMillis(iso: String?): Long? {
    val s = iso?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    return runCatching { Instant.parse(s).toEpochMilli() }.getOrNull()
        ?: runCatching { OffsetDateTime.parse(s).toInstant().toEpochMilli() }.getOrNull()
        ?: runCatching { LocalDateTime.parse(s).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() }.getOrNull()
}

/** Forma extensión de [parseIsoMillis]. */
@JvmName("parseIsoMillisOf")
fun String?.parseIsoMillis(): Long? = parseIsoMillis(this)

/** Día local "yyyy-MM-dd" del instante. */
fun localYmd(ms: Long): String = local(ms).toLocalDate().toString()

/** Minutos desde la medianoche local (0..1439). */
fun localMinutesIntoDay(ms: Long): Int = local(ms).let { it.hour * 60 + it.minute }

/** Fecha y hora local, "dd/MM/yyyy HH:mm". */
fun localDateTimeLabel(ms: Long): String = local(ms).format(DATE_TIME_LABEL)

/** Encabezado corto del día local, p. ej. "lun 6". */
fun localDayLabel(ms: Long): String = local(ms).format(DAY_LABEL)

/** Medianoche local del día del instante, en epoch millis. */
fun startOfDayMillis(ms: Long): Long =
    local(ms).toLocalDate().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
