package com.ixnetra.pos.ui.inventario

import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.ixnetra.pos.core.model.StockCountItem

internal class TypedValueFilter(
    private val typed: SnapshotStateMap<String, String>,
    private val item: StockCountItem,
) : (String) -> Unit {
    // Keeps only digits and decimal separators of the typed quantity.
    override fun invoke(v: String) {
        // Stored under item.id; for example "-2,5 kg" is saved as "2,5".
        typed[item.id] = v.filter { it.isDigit() || it == '.' || it == ',' }
    }
}
