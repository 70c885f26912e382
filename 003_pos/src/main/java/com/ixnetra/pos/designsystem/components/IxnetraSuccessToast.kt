/*
 * Shows a success message pinned to the bottom center of its container. It calls onDismiss after
 * 2.5 s. The toast never hides itself; the caller holds the message and must stop composing the
 * toast in onDismiss.
 */
package com.ixnetra.pos.designsystem.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ixnetra.pos.designsystem.theme.IxnetraTheme
import kotlinx.coroutines.delay

/**
 * Aviso breve de éxito al pie del contenedor. Se cierra solo ([onDismiss]) a los 2.5 s; un nuevo
 * [message] reinicia la cuenta.
 */
@Composable
fun IxnetraSuccessToast(message: String, onDismiss: () -> Unit) {
    // The effect is keyed on message. A new text cancels the running delay and starts another 2
    // 500 ms. The same text shown again without leaving composition keeps the old timer. Leaving
    // composition cancels the effect before onDismiss runs.
    LaunchedEffect(message) {
        delay(2_500)
        onDismiss()
    }
    // fillMaxSize with BottomCenter anchors the surface at the bottom, xl away from the edges. The
    // Box spans the whole parent, so the toast overlays whatever else the parent draws beneath it.
    Box(Modifier.fillMaxSize().padding(IxnetraTheme.spacing.xl), contentAlignment = Alignment.BottomCenter) {
        Surface(
            shape = RoundedCornerShape(IxnetraTheme.cornerRadius.lg),
            color = IxnetraTheme.colors.successTint,
            contentColor = IxnetraTheme.colors.onSuccessTint,
            shadowElevation = 4.dp,
        ) {
            Text(
                message,
                modifier = Modifier.padding(horizontal = IxnetraTheme.spacing.lg, vertical = IxnetraTheme.spacing.md),
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}
