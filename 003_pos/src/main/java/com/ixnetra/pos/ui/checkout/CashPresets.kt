package com.ixnetra.pos.ui.checkout

import com.ixnetra.pos.core.model.moneyCents

/** Tip percentages offered by the chip selector. */
val TIP_PERCENTS: List<Int> = listOf(0, 10, 15, 20)

/** Tip amount in cents for a given bill and percent, rounding half up. */
fun tipCentsFor(billCents: Int, percent: Int): Int =
    if (billCents <= 0 || percent <= 0) 0 else ((billCents.toLong() * percent + 50) / 100).toInt()

/**
 * Build cash quick-pick presets for a given total.
 *
 * Always includes the exact total. Then, for each common bill value
 * (20/50/100/200/500/1000) greater than the total, adds the total rounded up
 * to a multiple of that bill. The result is deduplicated, sorted ascending
 * and limited to six entries.
 */
fun calculateCashPresets(totalCents: Int): List<CashPreset> {
    val presets = mutableListOf<CashPreset>()
    presets.add(CashPreset(amountCents = totalCents, label = moneyCents(totalCents), isExact = true))

    val billValues = listOf(20, 50, 100, 200, 500, 1000)
    for (bill in billValues) {
        val billCents = bill * 100
        // Only bills above the total count; the rounding then yields the bill itself, e.g. total
        // 3450 with bill 50 gives 5000.
        if (billCents > totalCents) {
            // Round up to nearest multiple of billCents
            val rounded = ((totalCents + billCents - 1) / billCents) * billCents
            // A zero total rounds to 0, which matches the exact preset, so it is skipped.
            if (presets.none { it.amountCents == rounded }) {
                presets.add(CashPreset(amountCents = rounded, label = moneyCents(rounded)))
            }
        }
    }

    // Up to seven candidates exist; the exact total sorts first, so take(6) drops the largest.
    return presets.distinctBy { it.amountCents }.sortedBy { it.amountCents }.take(6)
}
