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
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ixnetra.pos.designsystem.theme.IxnetraTheme

// Animates the scale of the element while it is pressed or hovered; leaves the
// modifier untouched once the scale settles back at 1.
@Composable
fun Modifier.pressScale(
    interactionSource: InteractionSource,
    enabled: Boolean = true,
    pressedScale: Float = IxnetraTheme.motion.pressScale,
    hoveredScale: Float = IxnetraTheme.motion.hoverScale,
): Modifier {
    val pressed by interactionSource.collectIsPressedAsState()
    val hovered by interactionSource.collectIsHoveredAsState()
    val target = when {
        // Disabled forces scale 1 even if press or hover state lingers in the source.
        !enabled -> 1f
        // Press is checked before hover, so a pointer that hovers and presses gets pressedScale.
        pressed -> pressedScale
        hovered -> hoveredScale
        else -> 1f
    }
    // Duration is picked from the current press state: the press-in runs at pressMillis, but the
    // release already sees pressed as false, so the return to hover or 1 runs at hoverMillis.
    val scale by animateFloatAsState(
        targetValue = target,
        animationSpec = tween(
            durationMillis = if (pressed) {
                IxnetraTheme.motion.pressMillis
            } else {
                IxnetraTheme.motion.hoverMillis
            },
            easing = IxnetraTheme.motion.interactiveEasing,
        ),
        label = "pressScale",
    )
    // At rest no graphics layer is added, so idle elements carry no extra layer. The layer exists
    // only while the scale is away from exactly 1f.
    return if (scale == 1f) this else this.graphicsLayer {
        scaleX = scale
        scaleY = scale
    }
}

// `clickable` with the local indication and the given InteractionSource,
// wrapped in the pointer hand cue.
@Composable
fun Modifier.pressClickable(
    interactionSource: MutableInteractionSource,
    enabled: Boolean = true,
    onClick: () -> Unit,
): Modifier {
    return this.clickable(
        interactionSource = interactionSource,
        indication = LocalIndication.current,
        enabled = enabled,
        onClick = onClick,
    ).pointerHand()
}

/** Cursor de mano mientras el puntero está sobre el elemento. */
fun Modifier.pointerHand(): Modifier = pointerHoverIcon(PointerIcon.Hand)

// Shadow whose elevation animates up while hovered. An elevation of 0.dp
// returns the modifier unchanged instead of adding a shadow.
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
    // This is 0.dp only when restingElevation is 0.dp and the animation has fully settled.
    return if (elevation == 0.dp) {
        this
    } else {
        // clip = false draws the shadow without clipping the content to the shape.
        this.shadow(elevation = elevation, shape = shape, clip = false)
    }
}

// Animated elevation: hovered elevation while hovered and not pressed,
// resting elevation otherwise.
@Composable
fun hoverElevationValue(
    interactionSource: InteractionSource,
    enabled: Boolean = true,
    restingElevation: Dp = 0.dp,
    hoveredElevation: Dp = IxnetraTheme.motion.hoverElevation,
): Dp {
    val pressed by interactionSource.collectIsPressedAsState()
    val hovered by interactionSource.collectIsHoveredAsState()
    // While pressed the elevation falls back to resting, so a hovered element sinks when clicked.
    val target = if (enabled && hovered && !pressed) hoveredElevation else restingElevation
    val elevation by animateDpAsState(
        targetValue = target,
        animationSpec = tween(
            durationMillis = IxnetraTheme.motion.hoverMillis,
            easing = IxnetraTheme.motion.interactiveEasing,
        ),
        label = "hoverElevation",
    )
    return elevation
}

// A soft color wash drawn behind the content that fades in while hovered.
// At zero alpha the modifier is returned unchanged.
@Composable
fun Modifier.hoverHighlight(
    interactionSource: InteractionSource,
    enabled: Boolean = true,
    highlight: Color = MaterialTheme.colorScheme.onSurface,
    maxAlpha: Float = IxnetraTheme.motion.hoverHighlightAlpha,
): Modifier {
    val hovered by interactionSource.collectIsHoveredAsState()
    val alpha by animateFloatAsState(
        targetValue = if (enabled && hovered) maxAlpha else 0f,
        animationSpec = tween(
            durationMillis = IxnetraTheme.motion.hoverMillis,
            easing = IxnetraTheme.motion.interactiveEasing,
        ),
        label = "hoverHighlight",
    )
    // Once the fade-out finishes, no draw pass is added.
    return if (alpha == 0f) {
        this
    } else {
        this.drawBehind {
            // This fills the whole layout bounds, not the shape, so any rounding must come from a
            // clip earlier in the chain.
            drawRect(color = highlight, alpha = alpha)
        }
    }
}
