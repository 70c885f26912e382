/*
 * Renders one row of the service picker. The item at the given index is treated as a ServiceOption
 * and is highlighted when its id equals the shared productId state. Clicking the row writes that
 * id back to productId, so every row reading that state recomposes with the new selection.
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.ixnetra.pos.core.model.ServiceOption
import com.ixnetra.pos.designsystem.theme.IxnetraTheme

// Item content for the service list: a selectable row that stores the chosen service id
internal class CreateClassDialogItemContent(
    private val items: List<Any?>,
    private val busy: Boolean,
    private val productId: MutableState<String?>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // Every entry in items must be a ServiceOption; any other element type throws
        // ClassCastException here.
        val p = items[index] as ServiceOption
        // Selection is matched by id alone, so options sharing an id all show as selected
        // together.
        val selected = p.id == productId.value
        // The click lambda is remembered per option, so recompositions reuse one instance until
        // the row's option changes.
        val onClick = remember(p) {
            { productId.value = p.id }
        }
        // Selected rows get the primary colour at 12% alpha as a tint; other rows stay
        // transparent.
        val bg = if (selected) MaterialTheme.colorScheme.primary.copy(alpha = 0.12f) else Color.Transparent
        // While busy is true, the row ignores clicks but still shows the current selection.
        Text(
            text = p.name,
            style = MaterialTheme.typography.bodyMedium,
            color = if (selected) MaterialTheme.colorScheme.primary
                    else MaterialTheme.colorScheme.onSurface,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(8.dp))
                .background(bg)
                .clickable(enabled = !busy, onClick = onClick)
                .padding(IxnetraTheme.spacing.sm)
        )
    }
}
