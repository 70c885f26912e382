/*
 * Builds the app's modal on top of the Compose Dialog window. A rounded surface holds a column
 * with the title, an optional subtitle, the caller's content and an optional row of actions
 * aligned to the end. The dialog never hides itself: it stays on screen while it is composed. The
 * caller must therefore stop composing it from onDismiss. dismissEnabled only controls whether
 * back press and outside taps request that dismissal.
 */
package com.ixnetra.pos.designsystem.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.ixnetra.pos.designsystem.theme.IxnetraTheme

/**
 * Diálogo modal: título, [subtitle] opcional, [content] y una fila de [actions] alineada al final.
 * Con [dismissEnabled] en false ni Escape ni un toque fuera lo cierran.
 */
@Composable
fun IxnetraDialog(
    title: String,
    onDismiss: () -> Unit,
    subtitle: String? = null,
    dismissEnabled: Boolean = true,
    actions: (@Composable RowScope.() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit = {},
) {
    // Back press and outside taps follow the same flag, so one cannot be allowed without the
    // other.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(dismissOnBackPress = dismissEnabled, dismissOnClickOutside = dismissEnabled),
    ) {
        Surface(shape = RoundedCornerShape(IxnetraTheme.cornerRadius.xl), color = MaterialTheme.colorScheme.surface) {
            // The width is held between 320 and 520 dp whatever the content asks for. Narrow
            // content does not shrink the dialog, and wide content has to wrap.
            Column(Modifier.widthIn(min = 320.dp, max = 520.dp).padding(IxnetraTheme.spacing.xl)) {
                Text(title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold)
                // The subtitle and its spacer are added together, so a null subtitle leaves no gap
                // under the title.
                if (subtitle != null) {
                    Spacer(Modifier.height(IxnetraTheme.spacing.xs))
                    Text(subtitle, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                Spacer(Modifier.height(IxnetraTheme.spacing.lg))
                content()
                // The xl gap and the row appear only when actions is non-null. Otherwise the
                // content is the last child of the column.
                if (actions != null) {
                    Spacer(Modifier.height(IxnetraTheme.spacing.xl))
                    // spacedBy with Alignment.End both spaces the buttons sm apart and packs them
                    // against the end edge. A single button therefore sits at the end, not the
                    // start.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm, Alignment.End),
                        verticalAlignment = Alignment.CenterVertically,
                        content = actions,
                    )
                }
            }
        }
    }
}
