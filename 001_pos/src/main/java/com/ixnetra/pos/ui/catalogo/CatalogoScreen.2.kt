package com.ixnetra.pos.ui.catalogo

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ixnetra.pos.designsystem.theme.IxnetraTheme
import com.ixnetra.pos.designsystem.theme.nitidoElevated

/** Selectable row for one catalogo section. */
@Composable
fun CatalogoSectionRow(
    section: CatalogoSection,
    isSelected: Boolean,
    onClick: () -> Unit,
    proBadgeLabel: String? = null,
) {
    // One shape serves both clip and border, so the selected fill, border and ripple share the
    // same rounded outline.
    val shape = RoundedCornerShape(IxnetraTheme.cornerRadius.lg)
    // Order matters: clip comes before background and clickable so fill and ripple stay inside the
    // corners, and padding comes after clickable so the padded area is tappable too.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = IxnetraTheme.dimensions.touchTarget)
            .clip(shape)
            .then(
                if (isSelected) {
                    Modifier
                        .background(MaterialTheme.colorScheme.nitidoElevated())
                        .border(1.dp, MaterialTheme.colorScheme.outlineVariant, shape)
                } else {
                    Modifier
                },
            )
            .clickable(onClick = onClick)
            .padding(horizontal = IxnetraTheme.spacing.md, vertical = IxnetraTheme.spacing.sm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Marker bar
        Box(
            Modifier
                .width(3.dp)
                .height(20.dp)
                .clip(RoundedCornerShape(50))
                .background(if (isSelected) MaterialTheme.colorScheme.primary else Color.Transparent),
        )
        // The marker bar is drawn in both states, transparent when unselected, so the label never
        // shifts as selection changes.
        Spacer(Modifier.width(IxnetraTheme.spacing.sm))
        // weight(1f) gives the label all remaining width, pushing any badge to the trailing edge.
        Text(
            text = section.label,
            color = if (isSelected) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSurfaceVariant,
            fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier.weight(1f),
        )
        // Optional plan-tier badge
        if (proBadgeLabel != null) {
            com.ixnetra.pos.designsystem.components.TierBadge(proBadgeLabel)
        }
    }
}
