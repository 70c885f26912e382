package com.ixnetra.pos.ui.ventas

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ixnetra.pos.designsystem.components.AccentIconChip
import com.ixnetra.pos.designsystem.theme.IxnetraTheme
import com.ixnetra.pos.designsystem.theme.nitidoElevated

// Tarjeta de resumen: chip de acento con icono, etiqueta y valor dentro de una columna
// recortada y con borde.
@Composable
private fun SummaryStatCard(
    modifier: Modifier,
    icon: ImageVector,
    accent: Color,
    label: String,
    value: String,
    valueColor: Color = MaterialTheme.colorScheme.onSurface,
) {
    val shape = RoundedCornerShape(IxnetraTheme.cornerRadius.xl)
    // One shape feeds both clip and border, so the outline follows the same rounded corners as the
    // clipped background. The order matters: clip comes before background so the fill is rounded,
    // the border draws over the fill, and padding comes last so the content sits inside the
    // border.
    Column(
        modifier =
            modifier
                .fillMaxHeight()
                .clip(shape)
                .background(nitidoElevated(MaterialTheme.colorScheme))
                .border(1.dp, MaterialTheme.colorScheme.outlineVariant, shape)
                .padding(IxnetraTheme.spacing.xl),
    ) {
        AccentIconChip(icon = icon, accent = accent)
        Spacer(modifier = Modifier.height(IxnetraTheme.spacing.md))
        Text(
            text = label,
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        // The gap is smaller than the one above the label, so the label reads as a caption of its
        // value.
        Spacer(modifier = Modifier.height(IxnetraTheme.spacing.xxs))
        // tnum: cifras tabulares, los dígitos no se mueven al actualizarse el valor.
        Text(
            text = value,
            style =
                MaterialTheme.typography.headlineMedium.copy(
                    fontFeatureSettings = "tnum",
                ),
            color = valueColor,
            fontWeight = FontWeight.Bold,
        )
    }
}
