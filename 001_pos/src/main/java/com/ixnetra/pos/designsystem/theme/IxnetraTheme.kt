package com.ixnetra.pos.designsystem.theme

import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

/**
 * Container for all Ixnetra design system tokens.
 *
 * Mirrors the pattern used by MaterialTheme but adds custom design tokens.
 *
 * Usage in composables:
 * ```
 * @Composable
 * fun MyComponent() {
 *     val colors = IxnetraTheme.colors
 *     val spacing = IxnetraTheme.spacing
 *
 *     Column(
 *         modifier = Modifier
 *             .background(colors.neutral0)
 *             .padding(spacing.lg),
 *         verticalArrangement = Arrangement.spacedBy(spacing.md)
 *     ) {
 *         // ...
 *     }
 * }
 * ```
 */
object IxnetraTheme {

    /** Access color tokens */
    val colors: NitidoColors
        /**
         * Read from a CompositionLocal, so colors are available only during composition and
         * resolve to the nearest provided NitidoColors. The other token groups are plain objects
         * and can be read anywhere.
         */
        @Composable
        get() = LocalNitidoColors.current

    /** Access spacing tokens (static, not theme-dependent) */
    val spacing = Spacing

    /** Access corner radius tokens (static, not theme-dependent) */
    val cornerRadius = CornerRadius

    /** Access sizing tokens (static, not theme-dependent) */
    val dimensions = Dimensions

    /** Layout sizing tokens (static, not theme-dependent) */
    val adaptive = Adaptive

    /** Motion tokens (static, not theme-dependent) */
    val motion = Motion

    /**
     * Spacing scale.
     */
    object Spacing {
        /**
         * xxs and xs are both 4dp, xl and xxl both 24dp, and section and huge both 48dp. Changing
         * one of a pair does not change the other.
         */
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

    /**
     * Corner radius values — sharp to slightly soft.
     */
    object CornerRadius {
        val xs = 2.dp
        val sm = 4.dp
        val md = 8.dp
        val lg = 12.dp
        val xl = 16.dp
        /**
         * The button radius of 10dp sits between md (8dp) and lg (12dp) rather than on the radius
         * scale.
         */
        val button = 10.dp
    }

    /**
     * Component sizing dimensions.
     */
    object Dimensions {
        val buttonSmall = 36.dp
        val buttonMedium = 44.dp
        val buttonLarge = 56.dp
        val iconSmall = 16.dp
        val iconMedium = 20.dp
        val iconLarge = 24.dp
        /**
         * buttonSmall (36dp) and buttonMedium (44dp) are smaller than this 48dp target, while
         * buttonLarge (56dp) exceeds it.
         */
        val touchTarget = 48.dp
    }

    /**
     * Layout sizing values.
     */
    object Adaptive {
        /** Horizontal padding inside a primary button. */
        val primaryButtonHorizontalPadding = 24.dp
    }

    /**
     * Motion tokens — durations and easing. Kept in one place so every
     * screen enters/acts with the same rhythm.
     */
    object Motion {
        /** Dialog/sheet enter: short so it feels snappy, never sluggish. */
        const val dialogEnterMillis = 180
        /** FastOutSlowIn — decelerates into rest; the "settle" curve for
         *  permanent elements arriving on a screen. */
        val dialogEnterEasing: Easing = FastOutSlowInEasing

        // ── Interactivity micro-interactions — mechanical, not ornamental ──
        // A slight scale change plus a tonal veil — never an over-sized lift.

        /** Scale on press — "held down", deliberately subtle. */
        const val pressScale = 0.97f
        /** Scale on hover — slightly enlarged so hover and press read as
         *  distinct states, but still barely perceptible. */
        const val hoverScale = 1.015f
        /** Fast enough to track the finger without feeling laggy. */
        const val pressMillis = 110
        /**
         * Hover takes 140ms, 30ms longer than the 110ms press, so a press always responds faster
         * than a hover.
         */
        const val hoverMillis = 140
        /** Cross-fade for swapping a screen's content block (e.g. tab change):
         *  a gentle settle, long enough to read, short enough to not lag. */
        const val tabCrossfadeMillis = 160
        /** On hover the shadow grows a touch, as if the element rose slightly
         *  toward the finger. */
        val hoverElevation = 6.dp
        /** A tonal veil laid over a hovered element to highlight it. */
        const val hoverHighlightAlpha = 0.06f
        /** Settles back to rest without overshoot — mechanical, not bouncy. */
        val interactiveEasing: Easing = FastOutSlowInEasing
    }

}
