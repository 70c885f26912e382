/*
 * Pairs a tier badge's accent colour with its icon for rendering.
 */
package com.ixnetra.pos.designsystem.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

private data class TierBadgeStyle(
    val accent: Color,
    val icon: ImageVector,
)
