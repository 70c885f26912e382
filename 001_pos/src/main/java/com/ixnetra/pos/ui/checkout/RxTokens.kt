package com.ixnetra.pos.ui.checkout

import androidx.compose.ui.graphics.Color

/** Color tokens for the checkout screen. */
internal data class RxTokens(
    val appBg: Color,
    val surface: Color,
    val fieldBg: Color,
    val hairline: Color,
    val ink: Color,
    val inkMuted: Color,
    val ctaBg: Color,
    val ctaInk: Color,
    val accent: Color,
    val neutralTint: Color,
    val onImageTint: Float,
)
