package com.ixnetra.pos.ui.reservas

import androidx.compose.ui.graphics.Color

/** Colores de acento de un bloque: borde, fondo tintado y contenido sobre el tinte. */
data class BlockAccent(val edge: Color, val tint: Color, val onTint: Color)
