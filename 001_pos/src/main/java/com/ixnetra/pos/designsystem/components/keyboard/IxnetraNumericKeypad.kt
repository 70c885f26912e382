/*
 * Draws an on-screen numeric keypad in Compose and turns each tap into a call to the keyboard
 * controller. KeyCap draws one clickable key, and IxnetraNumericKeypad arranges a grid of them.
 * Every key sends one TouchKey value (Char, Backspace or Done) to controller.press, and nothing
 * here keeps state, so what a key actually does is up to the controller. Because no key can take
 * focus, tapping one leaves focus where it already was.
 */
package com.ixnetra.pos.designsystem.components.keyboard

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.layout
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ixnetra.pos.designsystem.theme.IxnetraTheme

import kotlin.math.max

/**
 * KeyCap — a single key showing a label or an icon. It forwards the click to
 * [onClick], paints an opaque [containerColor] inside [shape], keeps a minimum
 * width of 48dp and never takes focus.
 */
@Composable
fun KeyCap(
    modifier: Modifier = Modifier,
    shape: Shape = RoundedCornerShape(IxnetraTheme.cornerRadius.lg),
    containerColor: Color = MaterialTheme.colorScheme.surface,
    contentColor: Color = MaterialTheme.colorScheme.onSurface,
    fontSize: TextUnit = 26.sp,
    enabled: Boolean = true,
    label: String? = null,
    icon: (@Composable () -> Unit)? = null,
    onClick: () -> Unit,
) {
    // The caller's modifier goes first, so a fixed size such as 72dp is already in the constraints
    // when the floor below is applied.
    Box(
        modifier = modifier
            .clip(shape)
            .background(containerColor)
            // Widen the allowed width range so the key is never narrower than 48dp.
            .layout { measurable, constraints ->
                val floorPx = 48.dp.roundToPx()
                // For example, incoming constraints of 0..30dp become 48..48dp, so the key
                // measures at 48dp. With a fixed 72dp size, max(72, 48) leaves both bounds at
                // 72dp, so the floor has no effect.
                val adjusted = constraints.copy(
                    minWidth = max(constraints.minWidth, floorPx),
                    maxWidth = max(constraints.maxWidth, floorPx),
                )
                val placeable = measurable.measure(adjusted)
                // The layout reports the child's measured size. placeRelative at the origin
                // mirrors correctly in right-to-left layouts.
                layout(placeable.width, placeable.height) {
                    placeable.placeRelative(0, 0)
                }
            }
            .focusProperties { canFocus = false }
            .focusable(enabled = false)
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // If both icon and label are given, the icon wins. If neither is given, the key is still
        // an empty clickable shape.
        if (icon != null) {
            icon()
        } else if (label != null) {
            Text(
                text = label,
                color = contentColor,
                fontSize = fontSize,
                fontWeight = FontWeight.Medium,
            )
        }
    }
}

/**
 * Numeric keypad bound to a [TouchKeyboardController]: 1-9, "." and 0, a
 * backspace key, and a "Listo" (Done) bar that commits.
 */
@Composable
fun IxnetraNumericKeypad(
    controller: TouchKeyboardController,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .background(MaterialTheme.colorScheme.surfaceContainer)
            .padding(IxnetraTheme.spacing.lg),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The digits are laid out top-down from 1-2-3 to 7-8-9, so each inner list is one visual
        // row.
        val rows = listOf(listOf('1', '2', '3'), listOf('4', '5', '6'), listOf('7', '8', '9'))
        rows.forEach { row ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.md),
                verticalAlignment = Alignment.Top,
            ) {
                // Each key sends its own character as TouchKey.Char, so '1' becomes
                // press(TouchKey.Char('1')).
                row.forEach { d ->
                    KeyCap(
                        modifier = Modifier.size(72.dp),
                        shape = CircleShape,
                        label = d.toString(),
                        onClick = { controller.press(TouchKey.Char(d)) },
                    )
                }
            }
            // This spacer follows every digit row, including the last one, which puts the same md
            // gap above the bottom row.
            Spacer(Modifier.height(IxnetraTheme.spacing.md))
        }
        // The bottom row runs, left to right, decimal point, zero, then backspace. It uses the
        // same 72dp circular size as the digit keys, so the columns line up.
        Row(
            horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.md),
            verticalAlignment = Alignment.Top,
        ) {
            KeyCap(
                modifier = Modifier.size(72.dp), shape = CircleShape, label = ".",
                onClick = { controller.press(TouchKey.Char('.')) },
            )
            KeyCap(
                modifier = Modifier.size(72.dp), shape = CircleShape, label = "0",
                onClick = { controller.press(TouchKey.Char('0')) },
            )
            // The backspace key passes an icon and no label, so KeyCap draws the icon.
            KeyCap(
                modifier = Modifier.size(72.dp), shape = CircleShape,
                icon = ComposableSingletonsIxnetraNumericKeypad.lambda,
                onClick = { controller.press(TouchKey.Backspace) },
            )
        }
        // The larger lg gap sets the Done bar apart from the grid.
        Spacer(Modifier.height(IxnetraTheme.spacing.lg))
        // The Done bar spans the full width, so the 48dp floor does not matter here. Its primary
        // colours and 18sp text set it apart from the digit keys.
        KeyCap(
            modifier = Modifier.fillMaxWidth().height(56.dp),
            shape = RoundedCornerShape(IxnetraTheme.cornerRadius.button),
            containerColor = MaterialTheme.colorScheme.primary,
            contentColor = MaterialTheme.colorScheme.onPrimary,
            fontSize = 18.sp,
            label = "Listo",
            onClick = { controller.press(TouchKey.Done) },
        )
    }
}
