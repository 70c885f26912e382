package com.ixnetra.pos.ui.impresion

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.ixnetra.pos.core.api.PrintStationDto
import com.ixnetra.pos.core.api.RoutingCategoryDto

/**
 * LazyColumn item for one routing category. The station in effect is the pending
 * pick in [dirty] if there is one, otherwise the category's saved station.
 */
@Composable
internal fun LazyItemScope.CategoryRoutingItem(
    items: List<RoutingCategoryDto>,
    index: Int,
    dirty: SnapshotStateMap<String, String?>,
    state: ImpresionState,
    activeStations: List<PrintStationDto>,
) {
    val category = items[index]
    val effectiveStationId =
        if (category.id in dirty) dirty[category.id] else category.printStationId
    // Looked up in state.stations, not activeStations; null when the id is null or matches no
    // station.
    val pickedLabel = state.stations.firstOrNull { it.id == effectiveStationId }
    // Picker callback kept per category; a pick is stored in dirty.
    val onPick = remember(category) {
        CategoryStationPicker(dirty, category)
    }
    CategoryRoutingRow(
        category,
        pickedLabel,
        activeStations,
        !state.dialogBusy,
        onPick,
    )
}
