/*
 * Shows a modal country picker: CountryPickerDialog lists the given countries in a lazy column and
 * CountryRow draws each entry with its flag, name, dial code and ISO code. The selection is
 * matched by isoCode, not by object equality. Tapping a row only calls onSelect, so the caller
 * must hide the dialog itself, either on select or through onDismiss.
 */
package com.ixnetra.pos.designsystem.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.ixnetra.pos.designsystem.theme.IxnetraTheme

@Composable
internal fun CountryPickerDialog(
    countries: List<Country>,
    selected: Country,
    onSelect: (Country) -> Unit,
    onDismiss: () -> Unit,
) {
    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = IxnetraTheme.shapes.sm, color = IxnetraTheme.colors.surface) {
            // If selected's isoCode matches no entry, the first group is empty and no row gets a
            // check mark. If several entries share that code, all of them go first and all are
            // checked.
            LazyColumn {
                // Current selection first, then the remaining countries by name.
                items(countries.filter { it.isoCode == selected.isoCode }) { c ->
                    CountryRow(c = c, active = c.isoCode == selected.isoCode, onClick = { onSelect(c) })
                }
                // The list is re-filtered and re-sorted on every recomposition. sortedBy uses
                // plain String comparison, so names sort case-sensitively and not by locale.
                items(countries.filter { it.isoCode != selected.isoCode }.sortedBy { it.name }) { c ->
                    CountryRow(c = c, active = c.isoCode == selected.isoCode, onClick = { onSelect(c) })
                }
            }
        }
    }
}

@Composable
private fun CountryRow(
    c: Country,
    active: Boolean,
    onClick: () -> Unit,
) {
    val colors = IxnetraTheme.colors
    val typography = IxnetraTheme.typography
    val spacing = IxnetraTheme.spacing
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = spacing.space3, vertical = spacing.space3),
    ) {
        // The flag is text, so it is given a spoken description built from the country name, so
        // screen readers announce a name instead of the raw flag characters.
        Text(
            text = c.flag,
            style = typography.h3,
            modifier = Modifier.semantics { contentDescription = "${c.name} flag" },
        )
        Spacer(Modifier.width(spacing.space3))
        // Weight 1f gives the name column all width left over, which keeps the check icon pinned
        // to the row's end.
        Column(Modifier.weight(1f)) {
            Text(text = c.name, style = typography.bodyMedium, color = colors.textPrimary)
            Text(
                text = "${c.dialCode} · ${c.isoCode}",
                style = typography.caption,
                color = colors.textTertiary,
            )
        }
        if (active) {
            Icon(
                imageVector = Icons.Filled.Check,
                contentDescription = "Selected",
                tint = colors.primary,
                modifier = Modifier.size(16.dp),
            )
        }
    }
}
