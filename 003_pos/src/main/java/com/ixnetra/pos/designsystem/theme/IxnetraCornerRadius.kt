package com.ixnetra.pos.designsystem.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * These defaults repeat IxnetraTheme.CornerRadius; nothing links them, so change both together.
 */
@Immutable
data class IxnetraCornerRadius(
  val xs: Dp = 2.dp,
  val sm: Dp = 4.dp,
  val md: Dp = 8.dp,
  val lg: Dp = 12.dp,
  val xl: Dp = 16.dp
)
