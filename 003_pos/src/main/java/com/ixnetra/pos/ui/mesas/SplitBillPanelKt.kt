package com.ixnetra.pos.ui.mesas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.ixnetra.pos.designsystem.theme.IxnetraTheme

// Row of tip percentage tabs; a percentage of 0 is shown as "no tip".
@Composable
private fun TipPercentRow(
    selected: Int,
    tipPercents: List<Int>,
    enabled: Boolean,
    onSelect: (Int) -> Unit,
) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text(
            text = "Propina",
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.height(IxnetraTheme.spacing.xs))
        Row(
            horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm),
            verticalAlignment = Alignment.Top,
        ) {
            // Tabs follow the order of tipPercents, and an empty list shows only the heading. Each
            // click reports that tab's own percentage.
            tipPercents.forEach { p ->
                val label = if (p == 0) "Sin propina" else "$p%"
                // A tab is active only when its percentage equals selected, so a selected value
                // missing from tipPercents leaves every tab inactive, and duplicate percentages
                // show as active together.
                ModeTab(
                    label = label,
                    active = selected == p,
                    enabled = enabled,
                    onClick = { onSelect(p) },
                )
            }
        }
    }
}
