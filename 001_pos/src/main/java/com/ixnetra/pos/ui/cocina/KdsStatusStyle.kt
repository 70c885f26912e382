package com.ixnetra.pos.ui.cocina

import androidx.compose.ui.graphics.Color

/**
 * Grouping of bar, tint and onTint colors with a status label.
 */
internal data class KdsStatusStyle(val bar: Color, val tint: Color, val onTint: Color, val label: String)
