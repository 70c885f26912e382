package com.ixnetra.pos.ui.ventas

import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ixnetra.pos.designsystem.components.pressClickable
import com.ixnetra.pos.designsystem.components.pressScale
import com.ixnetra.pos.designsystem.theme.IxnetraTheme

// Draws one selectable pill-shaped segment.
@Composable
private fun VentasSegment(label: String, active: Boolean, onClick: () -> Unit) {
    val shape = RoundedCornerShape(percent = 50)
    // 50 percent rounds the ends fully at any height, so a 40dp-tall segment gets a 20dp corner
    // radius.
    val interaction = remember { MutableInteractionSource() }
    // Order matters: clip precedes background so the fill takes the pill shape, and padding
    // follows pressClickable so the padded area stays tappable.
    Box(
        modifier = Modifier
            .pressScale(interaction)
            .clip(shape)
            .background(if (active) MaterialTheme.colorScheme.primary else Color.Transparent)
            .pressClickable(interaction, onClick = onClick)
            .heightIn(min = 40.dp)
            .padding(
                horizontal = IxnetraTheme.spacing.xl,
                vertical = IxnetraTheme.spacing.sm,
            ),
        contentAlignment = Alignment.Center,
    ) {
        // Inactive text sits on a transparent background, so it uses onSurfaceVariant rather than
        // onPrimary.
        Text(
            label,
            color = if (active) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurfaceVariant,
            fontWeight = if (active) FontWeight.SemiBold else FontWeight.Medium,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}
