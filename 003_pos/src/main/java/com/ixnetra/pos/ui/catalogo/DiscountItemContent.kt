/*
 * Renders one discount row of a lazy list by index, binding the row's edit and delete actions to
 * that discount.
 */
package com.ixnetra.pos.ui.catalogo

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.ixnetra.pos.core.model.Discount

class DiscountItemContent(
    private val items: List<Discount>,
    private val onEdit: (Discount) -> Unit,
    private val onDelete: (Discount) -> Unit,
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        // The index must be inside the items bounds, or the lookup throws
        // IndexOutOfBoundsException.
        val d = items[index]
        // Remembered per callback and discount, so recomposition reuses the same lambda unless
        // either of them changes.
        val onEditCb: () -> Unit = remember(onEdit, d) { { onEdit(d) } }
        val onDeleteCb: () -> Unit = remember(onDelete, d) { { onDelete(d) } }
        DiscountRow(d, onEditCb, onDeleteCb)
    }
}
