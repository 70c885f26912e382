/*
 * Holds three reusable composable lambdas, each drawing one filled Material icon with a Spanish
 * content description for accessibility; they take no parameters, so each renders the same way
 * wherever it is invoked.
 */
package com.ixnetra.pos.ui.checkout

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Shared icon content for the cart panel's remove and quantity buttons.
object `ComposableSingletons$CartPanelKt` {
    /**
     * Close icon at 16dp, tinted with the current theme's onSurfaceVariant color.
     */
    internal val `lambda$_651874361`: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = "Quitar",
            modifier = Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }

    /**
     * Remove icon at 14dp; with no tint given, Icon uses the surrounding content color.
     */
    internal val `lambda$_1336318394`: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Filled.Remove,
            contentDescription = "Menos",
            modifier = Modifier.size(14.dp),
        )
    }

    /**
     * Add icon, at the same 14dp size as the remove icon.
     */
    internal val `lambda$_902487235`: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Filled.Add,
            contentDescription = "Más",
            modifier = Modifier.size(14.dp),
        )
    }
}
