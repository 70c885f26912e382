package com.ixnetra.pos.ui.settings

import androidx.compose.runtime.MutableState
import com.ixnetra.pos.core.printing.PrinterPort
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Recarga la lista de impresoras del sistema. */
internal fun CoroutineScope.refreshSystemPrinters(
    refreshing: MutableState<Boolean>,
    printer: PrinterPort,
    out: MutableState<List<String>>,
) {
    // Set before launching so the busy state shows at once.
    refreshing.value = true
    launch {
        // The lookup runs on IO; the results are written back on the scope's dispatcher.
        val names = withContext(Dispatchers.IO) { printer.listSystemPrinters() }
        out.value = names
        refreshing.value = false
    }
}
