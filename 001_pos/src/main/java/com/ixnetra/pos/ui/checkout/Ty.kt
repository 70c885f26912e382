/*
 * Holds shared text styles, each built once when the object initializes, by a private helper that
 * applies the Geist font family and converts plain numbers to sp units.
 */
package com.ixnetra.pos.ui.checkout

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.ixnetra.pos.designsystem.theme.geistFontFamily

internal object Ty {
    /**
     * Arguments are size, weight, line height and optional tracking, all in sp, so title is 20sp
     * text on a 26sp line, tightened by 0.3sp.
     */
    val title = createStyle(20, FontWeight.SemiBold, 26, -0.3)
    val subtitle = createStyle(16, FontWeight.SemiBold, 22, -0.2)
    val cardName = createStyle(15, FontWeight.Medium, 19, -0.1)
    val body = createStyle(14, FontWeight.Normal, 19)
    val bodyStrong = createStyle(14, FontWeight.SemiBold, 19, -0.1)
    val caption = createStyle(12, FontWeight.Normal, 16)
    val captionStrong = createStyle(12, FontWeight.Medium, 16, 0.2)
    /**
     * The named tnum argument leaves tracking at 0.0, giving price digits equal widths with no
     * extra spacing.
     */
    val priceCard = createStyle(15, FontWeight.SemiBold, 19, tnum = true)
    val moneyRow = createStyle(14, FontWeight.Medium, 18, tnum = true)
    val moneySub = createStyle(14, FontWeight.Normal, 18, tnum = true)
    /**
     * This is the only style that pairs negative tracking with tabular figures.
     */
    val total = createStyle(26, FontWeight.Bold, 30, -0.6, tnum = true)
    val cta = createStyle(16, FontWeight.SemiBold, 20, tnum = true)
    val monogram = createStyle(18, FontWeight.SemiBold, 22, 0.4)
    val monoSmall = createStyle(13, FontWeight.SemiBold, 16, 0.2)
    val qty = createStyle(15, FontWeight.SemiBold, 18, tnum = true)
    val chip = createStyle(14, FontWeight.Medium, 18)

    // Geist text style; tnum switches on tabular figures.
    private fun createStyle(size: Int, weight: FontWeight, line: Int, tracking: Double = 0.0, tnum: Boolean = false) = TextStyle(
        fontSize = size.sp,
        fontWeight = weight,
        fontFamily = geistFontFamily,
        fontFeatureSettings = if (tnum) "tnum" else null,
        letterSpacing = tracking.sp,
        lineHeight = line.sp,
    )
}
