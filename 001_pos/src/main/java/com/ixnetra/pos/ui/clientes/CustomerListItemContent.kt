package com.ixnetra.pos.ui.clientes

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.ixnetra.pos.core.model.CrmCustomer

/**
 * Cuerpo de cada celda de la lista de clientes. El callback de selección de
 * cada fila se recuerda por (`onSelect`, cliente), así que no se recrea en
 * cada recomposición.
 */
class CustomerListItemContent(
    private val items: List<Any>,
    private val selectedId: String?,
    private val onSelect: (CrmCustomer) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws ClassCastException if the item at index is not a CrmCustomer; index must be
        // within items.
        val c = items[index] as CrmCustomer
        val select = remember(onSelect, c) {
            { onSelect(c) }
        }
        // The row is marked selected only when its id equals selectedId, so a null selectedId
        // selects nothing.
        CustomerRow(c, c.id == selectedId, select)
    }
}
