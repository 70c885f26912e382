package com.ixnetra.pos.designsystem.components

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.ixnetra.pos.designsystem.theme.IxnetraTheme

/**
 * Press/hover micro-interactions.
 *
 * Responds to the *interaction*, never to continuous time, so it stays
 * completely static in tests/snapshots that don't simulate a press/hover.
 *
 *  - pressScale    press-scale 97% via graphicsLayer (O(1), no layout cost);
 *                  hover-scale 1.5%.
 *  - hoverHighlight subtle additive on-surface wash on hover, drawn BEHIND so
 *                  it never tints the icon/label.
 *  - hoverElevation shadow lift on hover; no shadow while the elevation is 0.dp.
 */

/** Scale for press / hover, animated on the interactive curve. */
@Composable
fun Modifier.pressScale(
    interactionSource: InteractionSource,
    enabled: Boolean = true,
    pressedScale: Float = 0.97f,
    hoveredScale: Float = 1.015f,
): Modifier {
    val pressed by interactionSource.collectIsPressedAsState()
    val hovered by interactionSource.collectIsHoveredAsState()
    // Disabled wins over everything, and pressed beats hovered, so pressing a hovered control
    // shrinks it to 97% rather than keeping the 101.5% hover growth.
    val target = when {
        !enabled -> 1f
        pressed -> pressedScale
        hovered -> hoveredScale
        else -> 1f
    }
    val motion = IxnetraTheme.motion
    // Press-in runs in 110 ms and every other change in 140 ms, so a press answers faster than
    // release or hover; for example 1.0 to 0.97 takes 110 ms and back to 1.0 takes 140 ms.
    val scale by animateFloatAsState(
        targetValue = target,
        animationSpec = tween(
            durationMillis = if (pressed) 110 else 140,
            easing = motion.interactiveEasing,
        ),
        label = "pressScale",
    )
    // O(1): applied in the draw phase, no relayout.
    return if (scale == 1f) this else graphicsLayer {
        scaleX = scale
        scaleY = scale
    }
}

/**
 * Clickable with the current [LocalIndication] and the pointer-hand cursor.
 *
 * Takes an explicit [MutableInteractionSource] so it can be shared with the
 * hover/press effects.
 */
@Composable
fun Modifier.pressClickable(
    interactionSource: MutableInteractionSource,
    enabled: Boolean = true,
    onClick: () -> Unit,
): Modifier {
    val rippleIndication = LocalIndication.current
    // Passing the caller's source lets pressScale and the hover effects react to the same presses
    // and hovers as this click.
    return clickable(
        interactionSource = interactionSource,
        indication = rippleIndication,
        enabled = enabled,
        onClick = onClick,
    ).pointerHand()
}

/** Lifts a surface on hover via shadow. */
@Composable
fun Modifier.hoverElevation(
    interactionSource: InteractionSource,
    shape: Shape,
    enabled: Boolean = true,
    restingElevation: Dp = 0.dp,
    hoveredElevation: Dp = IxnetraTheme.motion.hoverElevation,
): Modifier {
    val elevation = hoverElevationValue(
        interactionSource = interactionSource,
        enabled = enabled,
        restingElevation = restingElevation,
        hoveredElevation = hoveredElevation,
    )
    // Elevation animates, so the shadow is added only once the lift starts and dropped again when
    // it has fully settled at 0.dp.
    return if (elevation == 0.dp) this else shadow(elevation, shape, clip = false)
}

/** Animated hover-lift elevation; resting while pressed or disabled. */
@Composable
fun hoverElevationValue(
    interactionSource: InteractionSource,
    enabled: Boolean = true,
    restingElevation: Dp = 0.dp,
    hoveredElevation: Dp = IxnetraTheme.motion.hoverElevation,
): Dp {
    val pressed by interactionSource.collectIsPressedAsState()
    val hovered by interactionSource.collectIsHoveredAsState()
    val target = when {
        // The lift returns to resting while pressed, so the surface settles during a press and
        // rises again on release if still hovered.
        enabled && hovered && !pressed -> hoveredElevation
        else -> restingElevation
    }
    val motion = IxnetraTheme.motion
    return animateDpAsState(
        targetValue = target,
        animationSpec = tween(140, easing = motion.interactiveEasing),
        label = "hoverElevation",
    ).value
}

/** Subtle additive highlight wash on hover, drawn behind the content. */
@Composable
fun Modifier.hoverHighlight(
    interactionSource: InteractionSource,
    enabled: Boolean = true,
    highlight: Color = MaterialTheme.colorScheme.onSurface,
    maxAlpha: Float = 0.06f,
): Modifier {
    val hovered by interactionSource.collectIsHoveredAsState()
    val alpha by animateFloatAsState(
        targetValue = if (enabled && hovered) maxAlpha else 0f,
        animationSpec = tween(
            durationMillis = 140,
            easing = IxnetraTheme.motion.interactiveEasing,
        ),
        label = "hoverHighlight",
    )
    // While not hovered and after the fade-out ends, no draw modifier is added at all.
    if (alpha == 0f) return this
    // The wash fills the whole rectangular draw area; any rounding comes only from a clip earlier
    // in the chain.
    return drawBehind { drawRect(color = highlight, alpha = alpha) }
}
