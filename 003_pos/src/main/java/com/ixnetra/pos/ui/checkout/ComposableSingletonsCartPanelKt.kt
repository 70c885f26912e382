/*
 * Holds three composable lambdas that each draw a 14 dp Material icon for cart controls: decrease,
 * increase and remove. Since they are fields of a singleton object, each lambda is created once
 * and the same instance is shared by every caller. Only the close icon sets a tint, from the
 * theme's onSurfaceVariant color; the other two keep Icon's default tint.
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

object ComposableSingletonsCartPanelKt {

    /** Lambda<Function2<Composer,Int,Unit>> — Icono Remove */
    @JvmField
    val lambda_removeIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Remove,
            contentDescription = "Menos",
            modifier = Modifier.size(14.dp))
    }

    /** Lambda<Function2<Composer,Int,Unit>> — Icono Add */
    @JvmField
    val lambda_addIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Add,
            contentDescription = "Más",
            modifier = Modifier.size(14.dp))
    }

    /** Lambda<Function2<Composer,Int,Unit>> — Icono Close */
    @JvmField
    val lambda_closeIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Close,
            contentDescription = "Quitar",
            modifier = Modifier.size(14.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
