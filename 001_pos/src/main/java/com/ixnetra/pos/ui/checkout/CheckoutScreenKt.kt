package com.ixnetra.pos.ui.checkout

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.ixnetra.pos.designsystem.components.horizontalScrollWithWheel
import com.ixnetra.pos.designsystem.theme.IxnetraTheme
import kotlinx.serialization.json.Json

// Horizontally scrollable row of chips for picking the order type; the chip whose value matches
// `selected` is shown as selected.
@Composable
private fun OrderTypeChips(
	selected: String,
	onSelect: (String) -> Unit,
) {
	// The first value is what gets reported and compared with selected. If selected matches none,
	// no chip appears selected.
	val opts = listOf("DINE_IN" to "En sitio", "TAKEOUT" to "Para llevar", "DELIVERY" to "Domicilio")
	Row(
		modifier = Modifier.fillMaxWidth().horizontalScrollWithWheel().padding(horizontal = IxnetraTheme.spacing.xl, vertical = IxnetraTheme.spacing.md),
		horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm),
		verticalAlignment = Alignment.Top,
	) {
		// Each chip's click lambda is remembered per onSelect and value, so recompositions reuse
		// it instead of handing FilterChip a new instance.
		opts.forEach { (value, label) ->
			val onClick = remember(onSelect, value) { { onSelect(value) } }
			FilterChip(selected = selected == value, onClick = onClick, label = { Text(label) })
		}
	}
}

/**
 * Null properties are left out of the encoded JSON, while properties still at their default values
 * are written anyway.
 */
private val checkoutJson: Json = Json { explicitNulls = false; encodeDefaults = true }
