package com.ixnetra.pos.designsystem.theme

import androidx.compose.ui.unit.dp

object IxnetraTheme {
  /**
   * Each property returns the nested singleton, so IxnetraTheme.spacing.md and
   * IxnetraTheme.Spacing.md are the same 12.dp.
   */
  val spacing: Spacing get() = Spacing
  val cornerRadius: CornerRadius get() = CornerRadius
  val dimensions: Dimensions get() = Dimensions
  val adaptive: Adaptive get() = Adaptive

  object Spacing {
    val xxs = 4.dp;  val xs = 6.dp;  val sm = 8.dp;  val md = 12.dp
    val lg = 16.dp;  val xl = 20.dp; val xxl = 24.dp; val xxxl = 32.dp
    val section = 40.dp; val huge = 48.dp
  }

  /**
   * Mirrors the IxnetraCornerRadius defaults; the two are defined separately.
   */
  object CornerRadius {
    val xs = 2.dp;  val sm = 4.dp;  val md = 8.dp
    val lg = 12.dp; val xl = 16.dp
  }

  object Dimensions {
    val buttonSmall = 36.dp; val buttonMedium = 44.dp; val buttonLarge = 52.dp
    val iconSmall = 16.dp;   val iconMedium = 20.dp;   val iconLarge = 24.dp
    val touchTarget = 48.dp
  }

  object Adaptive {
    val primaryButtonHorizontalPadding = 24.dp
  }
}
