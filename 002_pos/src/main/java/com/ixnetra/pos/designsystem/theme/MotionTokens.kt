package com.ixnetra.pos.designsystem.theme

import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.runtime.Immutable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Motion tokens. [dialogEnterMillis]/[dialogEnterEasing] drive the modal
 * enter animation.
 *
 * [pressScale]/[hoverScale] + their durations + the easing
 * define how elements animate on press/hover; [hoverElevation]/[hoverHighlightAlpha] are the hover depth +
 * highlight; [tabCrossfadeMillis] is the tab content cross-fade.
 *
 * [animated] is the reduced-motion gate — false
 * snaps press/hover and other interactive transitions to instant.
 */
@Immutable
data class MotionTokens(
    val dialogEnterMillis: Int = 180,
    val dialogEnterEasing: Easing = FastOutSlowInEasing,
    val pressScale: Float = 0.97f,
    val hoverScale: Float = 1.015f,
    val pressMillis: Int = 110,
    val hoverMillis: Int = 140,
    val tabCrossfadeMillis: Int = 160,
    val hoverElevation: Dp = 6.dp,
    val hoverHighlightAlpha: Float = 0.06f,
    val interactiveEasing: Easing = FastOutSlowInEasing,
    val animated: Boolean = true,
)
