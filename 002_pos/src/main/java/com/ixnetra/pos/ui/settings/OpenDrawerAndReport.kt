package com.ixnetra.pos.ui.settings

import androidx.compose.runtime.MutableState
import com.ixnetra.pos.core.printing.PrintResult
import com.ixnetra.pos.core.printing.PrinterPort

/** Pulso al cajón de dinero con la config ACTUAL de la tarjeta y reporta el resultado. */
private suspend fun openDrawerAndReport(
    status: MutableState<Pair<String, Boolean>>,
    printer: PrinterPort,
    showDrawer: Boolean,
    target: MutableState<String>,
    mode: MutableState<String>,
    autoPrint: MutableState<Boolean>,
    kickDrawer: MutableState<Boolean>,
) {
    // The pulse uses the card's current state at call time, not a stored config.
    val res = printer.openDrawer(printerCardCurrentConfig(showDrawer, target, mode, autoPrint, kickDrawer))
    // The Boolean flags an error: false on Ok, true with the printer's message.
    status.value = when (res) {
        PrintResult.Ok -> "Pulso de cajón enviado" to false
        is PrintResult.Error -> res.message to true
    }
}
