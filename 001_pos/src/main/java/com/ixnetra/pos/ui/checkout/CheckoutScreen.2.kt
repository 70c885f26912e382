package com.ixnetra.pos.ui.checkout

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.ixnetra.pos.designsystem.theme.IxnetraTheme

/**
 * Offline data banner: draws a full-width warning strip with the given text.
 */
@Composable
fun OfflineDataBanner(text: String) {
    // Background comes before padding so the tint fills the padded area too; swapping the order
    // would leave the padding untinted.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(IxnetraTheme.colors.warningTint)
            .padding(
                horizontal = IxnetraTheme.spacing.xl,
                vertical = IxnetraTheme.spacing.sm,
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        // The warning glyph and a space always lead the caller's text, so an empty string still
        // shows the glyph.
        Text(
            text = "\u26A0 $text",
            style = MaterialTheme.typography.bodySmall,
            color = IxnetraTheme.colors.onWarningTint,
        )
    }
}
