/*
 * Renders one row of a product list in a lazy list. The row reads the shared productId state to
 * choose its highlight, and a click writes the row's own id back into that state, so all rows
 * compare against one selection. While busy is true, clicks are off but the row still shows.
 */
package com.ixnetra.pos.ui.reservas

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ixnetra.pos.core.model.ServiceOption
import com.ixnetra.pos.designsystem.theme.IxnetraTheme

// Row of the product list in the create-class dialog; the selected product is highlighted.
private class ClassDialogItemContent(
    private val items: List<ServiceOption>,
    private val busy: Boolean,
    private val productId: MutableState<String>,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // index must lie within items, or the lookup throws.
        val p = items[index]
        val selected = p.id == productId.value
        // Selected rows get the primary color at 12% alpha; other rows stay transparent.
        val bg = if (selected) MaterialTheme.colorScheme.primary.copy(alpha = 0.12f) else Color.Transparent
        val fg = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface
        // Clip comes before background so the tint follows the rounded corners, and clickable
        // comes before padding so the padded area is part of the touch target.
        Text(
            text = p.name,
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
            color = fg,
            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)).background(bg).clickable(enabled = !busy) { productId.value = p.id }.padding(IxnetraTheme.spacing.sm),
        )
    }
}
