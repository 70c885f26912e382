/*
 * Maps mouse-wheel and trackpad scroll events onto horizontal scrolling; horizontalScrollWithWheel
 * puts horizontalScroll and the wheel handler on one shared ScrollState, so wheel steps move the
 * same content.
 */
package com.ixnetra.pos.designsystem.components

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.pointerInput
import kotlinx.coroutines.launch

/** Wheel/trackpad → desplazamiento horizontal. */
@Composable
fun Modifier.horizontalScrollWithWheel(
    state: ScrollState = rememberScrollState(),
): Modifier =
    this
        .horizontalScroll(state)
        .wheelToHorizontalScroll(state)

@Composable
fun Modifier.wheelToHorizontalScroll(
    state: ScrollState,
    pixelsPerNotch: Float = 64f,
): Modifier {
    val scope = rememberCoroutineScope()
    // Keyed on state, so the listening loop restarts when a different ScrollState is passed.
    return pointerInput(state) {
        awaitPointerEventScope {
            while (true) {
                val event = awaitPointerEvent()
                if (event.type != PointerEventType.Scroll) continue

                // El delta vertical de la rueda se aplica al desplazamiento horizontal
                val change = event.changes.firstOrNull()
                val dy = change?.scrollDelta?.y ?: 0f
                // At an edge the event stays unconsumed, leaving it to an enclosing scrollable.
                val canHandle = (dy > 0f && state.canScrollForward) || (dy < 0f && state.canScrollBackward)
                if (dy == 0f || !canHandle) continue

                // scrollBy suspends, hence the launch; with the default, dy = 1 scrolls 64 pixels
                // forward.
                scope.launch { state.scrollBy(dy * pixelsPerNotch) }
                // Consumed only once a scroll has been started for it.
                change?.consume()
            }
        }
    }
}
