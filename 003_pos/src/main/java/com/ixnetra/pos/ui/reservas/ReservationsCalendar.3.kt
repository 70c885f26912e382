/*
 * Draws the static background of a day calendar: a column of fixed 64dp hour rows, each with a
 * zero-padded hour label in a fixed-width gutter and a divider across the remaining width. The
 * whole column shares one click handler, so a tap anywhere on the background reports an empty-slot
 * click without saying which hour was tapped.
 */
package com.ixnetra.pos.ui.reservas

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ixnetra.pos.designsystem.theme.IxnetraTheme

// Hour grid background: one row per hour from the start of the range up to (not including)
// its last hour, with a right-aligned hour label in a gutter and a divider,
// and an optional click target on empty slots.
@Composable
fun HourGridBackground(
    hours: IntRange,
    gutterWidth: Dp,
    onEmptySlotClick: (() -> Unit)?,
) {
    // The click is attached only when a callback is given; otherwise the plain Modifier leaves the
    // grid without a click target.
    val clickModifier =
        if (onEmptySlotClick != null) {
            // A null indication shows no ripple, and the remembered lambda is rebuilt only when
            // the callback instance changes, so recomposing with the same callback keeps the same
            // onClick.
            Modifier.clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = remember(onEmptySlotClick) { { onEmptySlotClick() } },
            )
        } else {
            Modifier
        }

    Column(
        modifier = Modifier.fillMaxWidth().then(clickModifier),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // For 8..20 this draws rows 8 through 19, twelve rows and 768dp in total; a range such as
        // 9..9 draws no rows.
        for (hour in hours.first until hours.last) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(64.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // padStart turns 9 into "09:00" and leaves 14 as "14:00"; end alignment and end
                // padding keep the label clear of the divider area.
                Text(
                    text = hour.toString().padStart(2, '0') + ":00",
                    modifier = Modifier
                        .width(gutterWidth)
                        .padding(top = IxnetraTheme.spacing.xxs, end = IxnetraTheme.spacing.sm),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.End,
                )
                Box(
                    modifier = Modifier
                        .fillMaxSize(),
                ) {
                    // The divider sits at the top of each row, marking where that hour begins.
                    HorizontalDivider(color = MaterialTheme.colorScheme.surfaceContainer)
                }
            }
        }
    }
}
