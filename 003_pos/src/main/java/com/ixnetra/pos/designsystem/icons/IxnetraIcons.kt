package com.ixnetra.pos.designsystem.icons

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.ui.graphics.vector.ImageVector

/** Iconos de la app con nombre propio; hoy, los del set Material que usan las pantallas. */
object IxnetraIcons {
    val MoreVert: ImageVector get() = Icons.Filled.MoreVert
}
