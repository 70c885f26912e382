/*
 * Sends a test print using the printer card's current settings, in the same way as the drawer
 * action, and reports the outcome through the shared status state.
 */
package com.ixnetra.pos.ui.settings

import androidx.compose.runtime.MutableState
import com.ixnetra.pos.core.printing.PrintResult
import com.ixnetra.pos.core.printing.PrinterPort

internal suspend fun printerCardTestPrint(
    printer: PrinterPort,
    showDrawer: Boolean,
    target: MutableState<String>,
    mode: MutableState<String>,
    autoPrint: MutableState<Boolean>,
    kickDrawer: MutableState<Boolean>,
    status: MutableState<Pair<String, Boolean>?>,
) {
    val cfg = printerCardCurrentConfig(showDrawer, target, mode, autoPrint, kickDrawer)
    // On Error the port's message is shown with the flag true, while Ok shows a fixed confirmation
    // with false.
    status.value = when (val r = printer.printTest(cfg)) {
        PrintResult.Ok -> "Prueba enviada a la impresora" to false
        is PrintResult.Error -> r.message to true
    }
}
