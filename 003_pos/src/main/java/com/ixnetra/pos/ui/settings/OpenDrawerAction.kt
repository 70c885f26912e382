package com.ixnetra.pos.ui.settings

import androidx.compose.runtime.MutableState
import com.ixnetra.pos.core.printing.PrintResult
import com.ixnetra.pos.core.printing.PrinterPort

/** Drawer-open side effect of the printer card: sends the pulse with the current inputs and reports the result. */
internal suspend fun openDrawerAndReport(
    printer: PrinterPort,
    showDrawer: Boolean,
    target: MutableState<String>,
    mode: MutableState<String>,
    autoPrint: MutableState<Boolean>,
    kickDrawer: MutableState<Boolean>,
    status: MutableState<Pair<String, Boolean>?>,
) {
    // This uses the same config path as the test print, so the pulse uses the inputs as they stand
    // when called.
    val r = printer.openDrawer(printerCardCurrentConfig(showDrawer, target, mode, autoPrint, kickDrawer))
    // A true second element marks the error case.
    status.value =
        when (r) {
            PrintResult.Ok -> "Pulso de cajón enviado" to false
            is PrintResult.Error -> r.message to true
        }
}
