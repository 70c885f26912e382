/*
 * Renders one printer-list row: the item at the index is cast to a printer and shown with edit and
 * delete callbacks kept across recompositions.
 */
package com.ixnetra.pos.ui.impresion

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.ixnetra.pos.core.api.PrinterDto

/** Item content of the printer list: one [PrinterRow] per printer with remembered edit and delete callbacks. */
class ImpresorasPaneItemContent(
    private val items: List<Any>,
    private val state: ImpresionState,
    private val onEditingChange: (PrinterDto?) -> Unit,
    private val onConfirmDeleteChange: (PrinterDto?) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Every entry in items must be a PrinterDto, or this cast throws.
        val printer = items[index] as PrinterDto
        // Rebuilt only when state, the edit callback or the printer changes, so the row keeps the
        // same lambda otherwise.
        val onEdit = remember<Function0<Unit>>(
            state, onEditingChange, printer,
            {
                { ->
                    openEdit(state, onEditingChange, printer)
                }
            },
        )
        // This callback does not read state, so state is not one of its keys.
        val onDelete = remember<Function0<Unit>>(
            onConfirmDeleteChange, printer,
            { {
                onConfirmDeleteChange(printer)
            } },
        )
        PrinterRow(printer = printer, onEdit = onEdit, onDelete = onDelete)
    }
}
