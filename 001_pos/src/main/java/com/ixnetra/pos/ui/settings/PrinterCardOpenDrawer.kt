/*
 * Sends a cash-drawer pulse using the printer card's current settings and reports the outcome
 * through the shared status state.
 */
package com.ixnetra.pos.ui.settings

import androidx.compose.runtime.MutableState
import com.ixnetra.pos.core.printing.PrintResult
import com.ixnetra.pos.core.printing.PrinterPort

internal suspend fun printerCardOpenDrawer(
    printer: PrinterPort,
    showDrawer: Boolean,
    target: MutableState<String>,
    mode: MutableState<String>,
    autoPrint: MutableState<Boolean>,
    kickDrawer: MutableState<Boolean>,
    status: MutableState<Pair<String, Boolean>?>,
) {
    val cfg = printerCardCurrentConfig(showDrawer, target, mode, autoPrint, kickDrawer)
    // The pair's Boolean marks errors: false with a confirmation on Ok, true with the port's own
    // message on Error.
    status.value = when (val r = printer.openDrawer(cfg)) {
        PrintResult.Ok -> "Pulso de cajón enviado" to false
        is PrintResult.Error -> r.message to true
    }
}
