package com.ixnetra.pos.core.model

import kotlinx.serialization.json.JsonPrimitive

/** Extracts the flat fields from a leaf's flexible [PeriodSalesWire.metrics] bag. */
fun PeriodSalesWire.flatten(): PeriodSales = PeriodSales(
    period,
    periodLabel,
    metrics?.grossSales,
    metrics?.transactionCount,
)

/** Normalises a [SalesSummaryDataWire] by flattening each of its periods. */
fun SalesSummaryDataWire.flatten(): SalesSummaryData = SalesSummaryData(
    summary = summary,
    byPaymentMethod = byPaymentMethod,
    byPeriod = byPeriod.map { it.flatten() },
)

/**
 * Null when the primitive is absent or its content does not parse as a number.
 */
fun JsonPrimitive?.asDouble(): Double? = this?.content?.toDoubleOrNull()

/**
 * Missing or non-numeric values are formatted as zero money instead of failing.
 */
fun JsonPrimitive?.asMoney(): String = (asDouble() ?: 0.0).money()
