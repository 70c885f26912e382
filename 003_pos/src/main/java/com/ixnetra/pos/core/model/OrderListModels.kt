package com.ixnetra.pos.core.model

/**
 * An order's total as a `Double`, or 0.0 when it is missing or not a number.
 */
val OrderSummary.totalPesos: Double get() = total?.content?.toDoubleOrNull() ?: 0.0
