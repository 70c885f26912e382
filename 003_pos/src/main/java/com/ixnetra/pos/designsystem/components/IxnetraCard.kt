/*
 * Wraps any content in a rounded card with a one-dp outline. The fill comes from nitidoElevated
 * applied to the current color scheme, and xl padding sits inside the outline.
 */
package com.ixnetra.pos.designsystem.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.ixnetra.pos.designsystem.theme.IxnetraTheme
import com.ixnetra.pos.designsystem.theme.nitidoElevated

/** Tarjeta con borde y esquinas redondeadas; con [fillWidth] ocupa todo el ancho. */
@Composable
fun IxnetraCard(
    modifier: Modifier = Modifier,
    fillWidth: Boolean = false,
    content: @Composable () -> Unit,
) {
    val shape = RoundedCornerShape(IxnetraTheme.cornerRadius.xl)
    // fillMaxWidth is chained onto the caller's modifier before clip, so the caller's own
    // constraints apply first. Padding comes after the border, so the content never touches the
    // outline.
    Box(
        (if (fillWidth) modifier.fillMaxWidth() else modifier)
            .clip(shape)
            .background(nitidoElevated(MaterialTheme.colorScheme))
            .border(1.dp, MaterialTheme.colorScheme.outlineVariant, shape)
            .padding(IxnetraTheme.spacing.xl),
    ) { content() }
}
