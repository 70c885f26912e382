/*
 * Builds the app's visual theme: two Material 3 color schemes filled from palette constants, a
 * token object with fixed sizes, and a composable that installs both. The IxnetraTheme composable
 * uses two flags to pick dark or light colors and normal or reduced motion. It provides those
 * through static composition locals and wraps content in MaterialTheme with the matching scheme,
 * shapes and typography. Inside that content, IxnetraTheme.colors and IxnetraTheme.motion read the
 * provided values, while the size tokens are plain constants usable anywhere.
 */
package com.ixnetra.pos.designsystem.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.unit.dp

/**
 * A static local, so a new value recomposes the whole provided subtree, not just readers. Code
 * outside any IxnetraTheme gets the light Nitido palette.
 */
val LocalNitidoColors: ProvidableCompositionLocal<NitidoColors> = staticCompositionLocalOf { nitidoLight }

/**
 * Also static. Outside any IxnetraTheme, readers get the full NitidoMotion tokens, not the reduced
 * set.
 */
val LocalMotion: ProvidableCompositionLocal<MotionTokens> = staticCompositionLocalOf { NitidoMotion }

/**
 * Secondary and tertiary containers both reuse the surface-variant color. Any slot not named here
 * keeps the value lightColorScheme gives it by default.
 */
val LightColorScheme: ColorScheme = lightColorScheme(
    primary = IxnetraPrimaryLight,
    onPrimary = IxnetraOnPrimaryLight,
    secondaryContainer = SurfaceVariantLight,
    onSecondaryContainer = OnSurfaceLight,
    tertiaryContainer = SurfaceVariantLight,
    onTertiaryContainer = OnSurfaceLight,
    background = SurfaceLight,
    onBackground = OnSurfaceLight,
    surface = SurfaceLight,
    onSurface = OnSurfaceLight,
    surfaceVariant = SurfaceVariantLight,
    onSurfaceVariant = OnSurfaceVariantLight,
    inverseSurface = InverseSurfaceLight,
    inverseOnSurface = InverseOnSurfaceLight,
    error = nitidoLight.error,
    onError = IxnetraOnPrimaryLight,
    outline = OutlineLight,
    outlineVariant = OutlineVariantLight,
    surfaceContainer = SurfaceContainerLight,
    surfaceContainerHigh = SurfaceContainerHighLight,
    surfaceContainerHighest = SurfaceVariantLight,
    surfaceContainerLow = SurfaceContainerLowLight,
    surfaceContainerLowest = SurfaceLight,
)

// The error colors come from the light palette in both schemes.
val DarkColorScheme: ColorScheme = darkColorScheme(
    primary = IxnetraPrimaryDark,
    onPrimary = IxnetraOnPrimaryDark,
    secondaryContainer = SurfaceVariantDark,
    onSecondaryContainer = OnSurfaceDark,
    tertiaryContainer = SurfaceVariantDark,
    onTertiaryContainer = OnSurfaceDark,
    background = SurfaceDark,
    onBackground = OnSurfaceDark,
    surface = SurfaceDark,
    onSurface = OnSurfaceDark,
    surfaceVariant = SurfaceVariantDark,
    onSurfaceVariant = OnSurfaceVariantDark,
    inverseSurface = InverseSurfaceDark,
    inverseOnSurface = InverseOnSurfaceDark,
    error = nitidoLight.error,
    onError = IxnetraOnPrimaryLight,
    outline = OutlineDark,
    outlineVariant = OutlineVariantDark,
    surfaceContainer = SurfaceContainerDark,
    surfaceContainerHigh = SurfaceContainerHighDark,
    surfaceContainerHighest = SurfaceVariantDark,
    surfaceContainerLow = SurfaceContainerLowDark,
    surfaceContainerLowest = SurfaceContainerLowestDark,
)

/**
 * Shares its name with the composable below. IxnetraTheme.spacing resolves to this object, while
 * IxnetraTheme { } calls the function.
 */
object IxnetraTheme {
    // Some steps hold equal values: xxs and xs are both 4.dp, xl and xxl 24.dp, section and huge
    // 48.dp. Retuning one of them leaves its twin unchanged.
    object Spacing {
        val xxs = 4.dp
        val xs = 4.dp
        val sm = 8.dp
        val md = 12.dp
        val lg = 16.dp
        val xl = 24.dp
        val xxl = 24.dp
        val xxxl = 32.dp
        val section = 48.dp
        val huge = 48.dp
    }
    object CornerRadius {
        val xs = 2.dp
        val sm = 4.dp
        val md = 8.dp
        val lg = 12.dp
        val xl = 16.dp
        /**
         * Sits between md (8.dp) and lg (12.dp), so buttons get a radius of their own rather than
         * a scale step.
         */
        val button = 10.dp
    }
    object Dimensions {
        val buttonSmall = 36.dp
        val buttonMedium = 44.dp
        val buttonLarge = 56.dp
        val iconSmall = 16.dp
        val iconMedium = 20.dp
        val iconLarge = 24.dp
        /**
         * Equal to buttonSmall plus 12.dp, so a small button needs extra padding to reach this
         * target.
         */
        val touchTarget = 48.dp
    }
    /** Layout adaptativo. */
    object Adaptive {
        /** Padding horizontal del CTA principal. */
        val primaryButtonHorizontalPadding = 24.dp
    }
    // These getters read composition locals, so they only work during composition and return the
    // nearest IxnetraTheme's values.
    val colors: NitidoColors
        @Composable get() = LocalNitidoColors.current
    val motion: MotionTokens
        @Composable get() = LocalMotion.current
    // Unlike colors and motion, these getters just return the nested objects, so they need no
    // composition.
    val spacing get() = Spacing
    val cornerRadius get() = CornerRadius
    val dimensions get() = Dimensions
    val adaptive get() = Adaptive
}

/**
 * With the default flags it provides nitidoLight, NitidoMotion and LightColorScheme.
 */
@Composable
fun IxnetraTheme(
    darkMode: Boolean = false,
    reducedMotion: Boolean = false,
    content: @Composable () -> Unit,
) {
    // Both providers and the Material scheme below key off the same flags, so IxnetraTheme.colors
    // and MaterialTheme.colorScheme always describe the same mode.
    CompositionLocalProvider(
        LocalNitidoColors provides if (darkMode) nitidoDark else nitidoLight,
        LocalMotion provides if (reducedMotion) ReducedMotion else NitidoMotion,
    ) {
        // Placed inside the provider, so content sees both the Nitido locals and the Material
        // theme.
        MaterialTheme(
            colorScheme = if (darkMode) DarkColorScheme else LightColorScheme,
            shapes = ixnetraShapes,
            typography = ixnetraTypography,
            content = content,
        )
    }
}

/**
 * Takes every MotionTokens default, so the full-motion values are defined by that class's
 * defaults.
 */
val NitidoMotion: MotionTokens = MotionTokens()

// Zero durations and offsets, neutral scales, effects off.
val ReducedMotion: MotionTokens = MotionTokens(
    pressMillis = 0,
    pressScale = 1f,
    hoverScale = 1f,
    hoverMillis = 0,
    tabCrossfadeMillis = 0,
    dialogEnterMillis = 0,
    hoverElevation = 0.dp,
    hoverHighlightAlpha = 0f,
    animated = false,
)
