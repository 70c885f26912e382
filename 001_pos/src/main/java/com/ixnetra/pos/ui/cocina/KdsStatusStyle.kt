package com.ixnetra.pos.ui.cocina

import androidx.compose.ui.graphics.Color

/**
 * File-private grouping of bar, tint and onTint colors with a status label.
 */
private data class KdsStatusStyle(val bar: Color, val tint: Color, val onTint: Color, val label: String)
