/*
 * Draws a square chip in which the icon and the background share one accent color. The background
 * is set to 12 % alpha so the icon stands out against it. The icon is decorative and has no
 * content description.
 */
package com.ixnetra.pos.designsystem.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ixnetra.pos.designsystem.theme.IxnetraTheme

/** Icono en el color [accent] sobre un cuadro redondeado del mismo color al 12 %. */
@Composable
fun AccentIconChip(
    icon: ImageVector,
    accent: Color,
    size: Dp = 40.dp,
) {
    // Clip comes before background so that the tinted fill takes the rounded shape. With the
    // default 40.dp size the chip is 40 dp square.
    Box(
        Modifier.size(size).clip(RoundedCornerShape(IxnetraTheme.cornerRadius.lg)).background(accent.copy(alpha = 0.12f)),
        contentAlignment = Alignment.Center,
    ) {
        // The icon is half the chip size, so a 40 dp chip holds a 20 dp icon with a 10 dp margin
        // on every side.
        Icon(icon, contentDescription = null, tint = accent, modifier = Modifier.size(size / 2))
    }
}
