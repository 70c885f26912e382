package com.ixnetra.pos.ui.settings

import androidx.compose.runtime.MutableState
import com.ixnetra.pos.core.printing.PrintResult
import com.ixnetra.pos.core.printing.PrinterPort

/**
 * Test-print side effect of the printer card: builds the config from the
 * current inputs and reports the result.
 */
internal suspend fun printTestAndReport(
    printer: PrinterPort,
    showDrawer: Boolean,
    target: MutableState<String>,
    mode: MutableState<String>,
    autoPrint: MutableState<Boolean>,
    kickDrawer: MutableState<Boolean>,
    status: MutableState<Pair<String, Boolean>?>,
) {
    // The config is built from the inputs' values at call time.
    val r = printer.printTest(printerCardCurrentConfig(showDrawer, target, mode, autoPrint, kickDrawer))
    // The status pairs a message with an error flag: false on success, true when carrying the
    // printer's own message.
    status.value =
        when (r) {
            PrintResult.Ok -> "Prueba enviada a la impresora" to false
            is PrintResult.Error -> r.message to true
        }
}
