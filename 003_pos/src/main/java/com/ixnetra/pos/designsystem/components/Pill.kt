/*
 * Draws a short label in a fully rounded Surface. The caller chooses both colors; the text is
 * semibold, label-sized and kept to one line.
 */
package com.ixnetra.pos.designsystem.components

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.ixnetra.pos.designsystem.theme.IxnetraTheme

/** Etiqueta corta en una píldora de color; el texto largo se corta con "…". */
@Composable
fun Pill(
    text: String,
    containerColor: Color,
    contentColor: Color,
) {
    // contentColor on the Surface becomes the default color for the Text inside, which sets no
    // color of its own.
    Surface(shape = RoundedCornerShape(50), color = containerColor, contentColor = contentColor) {
        // maxLines 1 with an ellipsis keeps the pill one line high. A long label is cut with "…"
        // instead of wrapping.
        Text(
            text,
            modifier = Modifier.padding(horizontal = IxnetraTheme.spacing.md, vertical = IxnetraTheme.spacing.xxs),
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
