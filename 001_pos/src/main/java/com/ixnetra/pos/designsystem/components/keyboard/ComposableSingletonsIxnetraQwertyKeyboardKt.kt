package com.ixnetra.pos.designsystem.components.keyboard

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Backspace
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/**
 * Cached `@Composable` lambda for [IxnetraQwertyKeyboard]: the backspace key icon.
 */
internal val backspaceIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.Backspace,
        contentDescription = "Borrar",
        tint = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}
