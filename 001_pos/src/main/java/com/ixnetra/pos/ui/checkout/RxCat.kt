package com.ixnetra.pos.ui.checkout

import androidx.compose.ui.graphics.Color

/** A product category and its accent colour. */
internal data class RxCat(val name: String, val hue: Color)
