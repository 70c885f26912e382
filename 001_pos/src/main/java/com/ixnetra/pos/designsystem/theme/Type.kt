/*
 * Builds the app's Material 3 typography by copying each of the fifteen default text styles with
 * only the font family changed to Geist, so sizes, weights and spacing stay at the Material
 * defaults.
 */
package com.ixnetra.pos.designsystem.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle

/** Escala tipográfica de Material 3 con la familia Geist en todos los estilos. */
val ixnetraTypography: Typography = Typography().run {
    fun TextStyle.geist() = copy(fontFamily = geistFontFamily)
    // Positional arguments follow the Typography constructor order (display, headline, title,
    // body, label; large to small), so reordering them would assign styles to the wrong roles.
    Typography(
        displayLarge.geist(), displayMedium.geist(), displaySmall.geist(),
        headlineLarge.geist(), headlineMedium.geist(), headlineSmall.geist(),
        titleLarge.geist(), titleMedium.geist(), titleSmall.geist(),
        bodyLarge.geist(), bodyMedium.geist(), bodySmall.geist(),
        labelLarge.geist(), labelMedium.geist(), labelSmall.geist(),
    )
}
