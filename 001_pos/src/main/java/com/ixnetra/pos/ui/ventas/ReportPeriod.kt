package com.ixnetra.pos.ui.ventas

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.SalesByItemData
import com.ixnetra.pos.core.model.SalesSummaryData
import com.ixnetra.pos.core.util.isoFromEpochMillis
import com.ixnetra.pos.core.util.startOfDayMillis
import com.ixnetra.pos.ui.checkout.PaymentSession

/** Periodos de los reportes; el orden es el de las píldoras. */
enum class ReportPeriod { HOY, SEMANA, MES, TRES_MESES, ANIO, PERSONALIZADO }

private const val DAY_MS = 86_400_000L

/** Periodos que el plan sin reportes avanzados (ADVANCED_REPORTS) no abre: más allá de la semana. */
fun isHistorical(p: ReportPeriod): Boolean = p != ReportPeriod.HOY && p != ReportPeriod.SEMANA

/**
 * Inicio y fin del periodo como instantes ISO. Los días del rango personalizado (YYYY-MM-DD) van
 * tal cual; sin ellos se usa hoy.
 */
fun periodRange(period: ReportPeriod, nowMs: Long, customStart: String?, customEnd: String?): Pair<String, String> {
    val today = startOfDayMillis(nowMs)
    val start = when (period) {
        ReportPeriod.HOY -> today
        ReportPeriod.SEMANA -> today - 6 * DAY_MS
        ReportPeriod.MES -> today - 29 * DAY_MS
        ReportPeriod.TRES_MESES -> today - 89 * DAY_MS
        ReportPeriod.ANIO -> today - 364 * DAY_MS
        ReportPeriod.PERSONALIZADO ->
            return (customStart?.takeIf { it.isNotBlank() } ?: isoFromEpochMillis(today)) to
                (customEnd?.takeIf { it.isNotBlank() } ?: isoFromEpochMillis(nowMs))
    }
    return isoFromEpochMillis(start) to isoFromEpochMillis(nowMs)
}

/** Agrupación de las ventas en el tiempo según el periodo. */
fun reportTypeFor(period: ReportPeriod): String = when (period) {
    ReportPeriod.HOY -> "hour"
    ReportPeriod.SEMANA, ReportPeriod.MES, ReportPeriod.PERSONALIZADO -> "day"
    ReportPeriod.TRES_MESES -> "week"
    ReportPeriod.ANIO -> "month"
}

/** Resumen de ventas del rango, agrupado en el tiempo por [type]. */
suspend fun fetchSalesSummary(session: PaymentSession, start: String, end: String, type: String): ApiResult<SalesSummaryData> =
    session.api.salesSummary(session.venue.id, start, end, "summary", type, session.token)

/** Productos más vendidos del rango. */
suspend fun fetchTopItems(session: PaymentSession, start: String, end: String): ApiResult<SalesByItemData> =
    session.api.salesByItem(session.venue.id, start, end, "item", session.token)

/** Ventas del rango por categoría. */
suspend fun fetchCategories(session: PaymentSession, start: String, end: String): ApiResult<SalesByItemData> =
    session.api.salesByItem(session.venue.id, start, end, "category", session.token)
