/*
 * Stores one category's station pick in the shared dirty map under the category id.
 */
package com.ixnetra.pos.ui.impresion

import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.ixnetra.pos.core.api.PrintStationDto
import com.ixnetra.pos.core.api.RoutingCategoryDto

internal class CategoryStationPicker(
    private val dirty: SnapshotStateMap<String, String?>,
    private val category: RoutingCategoryDto,
) : (PrintStationDto?) -> Unit {
    override fun invoke(picked: PrintStationDto?) {
        // A null pick still adds the key, so it overrides the saved station.
        dirty[category.id] = picked?.id
    }
}
