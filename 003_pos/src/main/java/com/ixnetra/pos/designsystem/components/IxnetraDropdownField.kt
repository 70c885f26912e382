/*
 * Offers a single choice from a list. An outlined pill button and a DropdownMenu share one Box, so
 * the menu anchors to the button. Only the open flag is local state. The chosen value is not
 * stored here, so the caller must feed it back as selected after onSelected.
 */
package com.ixnetra.pos.designsystem.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow

/**
 * Selector de una opción: muestra [selected] (o [label] si no hay) y abre un menú con [options];
 * cada opción se nombra con [textProvider].
 */
@Composable
fun <T> IxnetraDropdownField(
    selected: T?,
    options: List<T>,
    onSelected: (T) -> Unit,
    textProvider: (T) -> String,
    label: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // The open flag is not keyed, so it survives recomposition but resets to closed if the field
    // leaves the tree.
    var open by remember { mutableStateOf(false) }
    Box(modifier) {
        OutlinedButton(
            onClick = { open = true },
            enabled = enabled && options.isNotEmpty(),
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(50),
        ) {
            // weight(1f) gives the text the remaining width and ellipsizes it on one line, which
            // keeps the arrow icon visible. A null selected shows label instead.
            Text(selected?.let(textProvider) ?: label, modifier = Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis)
            Icon(Icons.Filled.ArrowDropDown, contentDescription = null)
        }
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            // Each item closes the menu first and then reports its option. Picking the option that
            // is already selected still calls onSelected.
            options.forEach { option ->
                DropdownMenuItem(text = { Text(textProvider(option)) }, onClick = { open = false; onSelected(option) })
            }
        }
    }
}
