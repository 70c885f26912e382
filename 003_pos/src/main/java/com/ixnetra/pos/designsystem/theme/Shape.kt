package com.ixnetra.pos.designsystem.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Shapes
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.unit.dp

/**
 * Ixnetra shape system following Material 3 guidelines
 */

/**
 * Ixnetra shape scheme with Material 3 shape definitions
 */
val ixnetraShapes = Shapes(
    // Shape for extra small components
    extraSmall = RoundedCornerShape(4.dp),

    // Shape for small components
    small = RoundedCornerShape(8.dp),

    // Shape for medium components
    medium = RoundedCornerShape(8.dp),

    // Shape for large components
    large = RoundedCornerShape(12.dp),

    // Shape for extra large components
    extraLarge = RoundedCornerShape(16.dp)
)

/**
 * Local composition local for Ixnetra corner radius
 */
val LocalCornerRadius = staticCompositionLocalOf { IxnetraCornerRadius() }
