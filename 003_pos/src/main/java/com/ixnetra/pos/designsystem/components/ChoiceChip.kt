/*
 * Renders a fully rounded, clickable label. One selected flag switches its fill, border color,
 * text weight and text color together. The caller owns the selection state and must flip it in
 * onClick, because the chip keeps no state of its own.
 */
package com.ixnetra.pos.designsystem.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ixnetra.pos.designsystem.theme.IxnetraTheme

/** Pastilla de opción única: rellena con el color primario cuando está elegida. */
@Composable
fun ChoiceChip(text: String, selected: Boolean, onClick: () -> Unit) {
    // A 50 percent corner rounds each corner by half of the shorter side, which gives a pill at
    // any size. The same shape is passed to both clip and border so the outline follows the
    // clipped fill.
    val shape = RoundedCornerShape(50)
    // Order matters here. Clip comes before background and clickable, so the fill and the ripple
    // stay inside the pill. Padding comes last, so the spacing lies inside both the border and the
    // click area.
    Box(
        Modifier
            .clip(shape)
            .background(if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surface)
            .border(1.dp, if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outlineVariant, shape)
            .clickable(onClick = onClick)
            .padding(horizontal = IxnetraTheme.spacing.md, vertical = IxnetraTheme.spacing.xs),
    ) {
        Text(
            text,
            style = MaterialTheme.typography.labelMedium,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
            color = if (selected) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface,
        )
    }
}
