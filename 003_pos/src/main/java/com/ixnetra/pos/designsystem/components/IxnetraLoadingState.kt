/*
 * Centers a spinner and a message in all the space its parent gives. compact chooses between two
 * layouts. fillMaxSize is always appended to the caller's modifier, so the component claims the
 * full area even when the caller passes its own size.
 */
package com.ixnetra.pos.designsystem.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixnetra.pos.designsystem.theme.IxnetraTheme

/**
 * Estado de carga centrado: indicador circular y [message] debajo. Con [compact] el indicador y el
 * texto van en una sola fila, más pequeños.
 */
@Composable
fun IxnetraLoadingState(
    message: String,
    modifier: Modifier = Modifier,
    compact: Boolean = false,
) {
    Box(modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // compact puts the spinner and the text side by side in a Row, with an 18 dp spinner, a 2
        // dp stroke and small text. The default stacks them in a Column, with a 32 dp spinner, a 3
        // dp stroke and medium text, md apart.
        if (compact) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm)) {
                CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                Text(message, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        } else {
            Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.md)) {
                CircularProgressIndicator(Modifier.size(32.dp), strokeWidth = 3.dp)
                Text(message, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}
