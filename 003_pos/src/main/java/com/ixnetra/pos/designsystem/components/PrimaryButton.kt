package com.ixnetra.pos.designsystem.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixnetra.pos.designsystem.theme.IxnetraTheme

/**
 * Pill-shaped primary CTA.
 *
 * - Fully rounded (pill) shape — `RoundedCornerShape(50%)`
 * - Height from the theme's `buttonLarge` dimension
 * - Primary container with `onPrimary` content
 * - Horizontal inner padding from the adaptive
 *   `primaryButtonHorizontalPadding` value
 *
 * While [loading] is true the button is disabled and shows a spinner
 * instead of the label. [destructive] paints it in the error colours.
 */
@Composable
fun PrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    loading: Boolean = false,
    fullWidth: Boolean = false,
    destructive: Boolean = false,
) {
    val adaptive = IxnetraTheme.adaptive

    // The button is disabled while loading so onClick cannot fire again during a pending action.
    // The height is fixed, so swapping the label for the spinner does not resize the button.
    // fullWidth is applied after the caller's modifier. RoundedCornerShape(50) is a percentage, so
    // the button stays pill-shaped at any height.
    Button(
        onClick = onClick,
        modifier = modifier
            .then(if (fullWidth) Modifier.fillMaxWidth() else Modifier)
            .height(IxnetraTheme.dimensions.buttonLarge),
        enabled = enabled && !loading,
        shape = RoundedCornerShape(50),
        colors = ButtonDefaults.buttonColors(
            containerColor = if (destructive) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
            contentColor = if (destructive) MaterialTheme.colorScheme.onError else MaterialTheme.colorScheme.onPrimary,
        ),
        contentPadding = PaddingValues(
            horizontal = adaptive.primaryButtonHorizontalPadding,
        ),
    ) {
        if (loading) {
            // The spinner uses onPrimary, the same colour as the label it replaces.
            CircularProgressIndicator(
                color = MaterialTheme.colorScheme.onPrimary,
                strokeWidth = 2.dp,
            )
        } else {
            Text(
                text = text,
                style = MaterialTheme.typography.titleMedium,
            )
        }
    }
}
