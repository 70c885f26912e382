package com.ixnetra.pos.ui.checkout

import androidx.compose.ui.graphics.Color

/**
 * Color de un texto hex `#RRGGBB` o `#AARRGGBB` (el `#` es opcional). Nulo si falta o no se puede
 * leer, para que el llamador use su color por defecto.
 */
fun parseHexColor(hex: String?): Color? {
    val digits = hex?.trim()?.removePrefix("#") ?: return null
    val argb = digits.toLongOrNull(16) ?: return null
    return when (digits.length) {
        6 -> Color(0xFF000000 or argb)
        8 -> Color(argb)
        else -> null
    }
}
