package com.ixnetra.pos.designsystem.components

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ixnetra.pos.designsystem.theme.IxnetraTheme

/**
 * Soft card shadow: 8 dp elevation, black at 12 % alpha for both the ambient
 * and the spot color, without clipping the content to [radius].
 */
fun Modifier.ixnetraCardShadow(radius: Dp = IxnetraTheme.cornerRadius.xl): Modifier =
    shadow(
        elevation = 8.dp,
        shape = RoundedCornerShape(radius),
        clip = false,
        ambientColor = Color.Black.copy(alpha = 0.12f),
        spotColor = Color.Black.copy(alpha = 0.12f),
    )
