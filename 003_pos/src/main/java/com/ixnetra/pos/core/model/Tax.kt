package com.ixnetra.pos.core.model

/** Tax helpers for tax-inclusive (IVA included) amounts. */

const val IVA_PERCENT = 16

/**
 * From a tax-inclusive [totalCents], returns (subtotalCents, taxCents) split at
 * [ratePercent]; subtotal + tax == total exactly (remainder absorbed by tax).
 * A non-positive total or rate yields (totalCents, 0).
 */
fun ivaBreakdownCents(totalCents: Int, ratePercent: Int = IVA_PERCENT): Pair<Int, Int> {
    if (ratePercent <= 0 || totalCents <= 0) return totalCents to 0
    // Long keeps totalCents * 100 from overflowing. Division floors, so 11600 at 16% gives
    // subtotal 10000 and tax 1600.
    val subtotal = (totalCents.toLong() * 100 / (100 + ratePercent)).toInt()
    return subtotal to (totalCents - subtotal)
}
