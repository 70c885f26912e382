package com.ixnetra.pos.ui.ventas

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ixnetra.pos.designsystem.theme.IxnetraTheme
import com.ixnetra.pos.designsystem.theme.nitidoElevated
import kotlin.Triple

@Composable
private fun StatusChip(paymentStatus: String?) {
    // PENDING and any unrecognised status share the same neutral colours. An unknown non-null
    // status is shown as its raw text, and a null status shows a dash.
    val (label, bg, fg) = when (paymentStatus) {
        "PAID" -> Triple("Pagada", IxnetraTheme.colors.successTint, IxnetraTheme.colors.onSuccessTint)
        "PENDING" -> Triple(
            "Pendiente",
            MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.15f),
            MaterialTheme.colorScheme.onSurfaceVariant
        )
        "PARTIAL" -> Triple("Parcial", IxnetraTheme.colors.warningTint, IxnetraTheme.colors.onWarningTint)
        else -> Triple(
            paymentStatus ?: "—",
            MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.15f),
            MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(bg)
            .padding(horizontal = IxnetraTheme.spacing.sm, vertical = IxnetraTheme.spacing.xxs),
        contentAlignment = Alignment.TopStart
    ) {
        Text(
            text = label,
            color = fg,
            style = MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.SemiBold
        )
    }
}


@Composable
private fun VentasViewToggle(
    selected: VentasView,
    onSelect: (VentasView) -> Unit,
    modifier: Modifier = Modifier
) {
    val outline = MaterialTheme.colorScheme.outlineVariant
    val track = nitidoElevated(MaterialTheme.colorScheme)
    val shape = RoundedCornerShape(50)
    // Clipping before the background keeps the track inside the pill shape. The padding comes
    // after the border, so the segments sit inside the outline.
    Row(
        modifier = modifier
            .clip(shape)
            .background(track)
            .border(1.dp, outline, shape)
            .padding(IxnetraTheme.spacing.xxs),
        horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.xxs),
        verticalAlignment = Alignment.Top
    ) {
        // Each segment only reports its own value through onSelect. The caller owns the selection
        // and passes it back in as selected.
        VentasSegment(
            label = "Transacciones",
            active = selected == VentasView.TRANSACCIONES,
            onClick = { onSelect(VentasView.TRANSACCIONES) }
        )
        VentasSegment(
            label = "Reportes",
            active = selected == VentasView.REPORTES,
            onClick = { onSelect(VentasView.REPORTES) }
        )
    }
}
