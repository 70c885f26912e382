/*
 * Prints a test page with the card's current printer settings and writes the outcome into the
 * shared status as a message paired with an error flag.
 */
package com.ixnetra.pos.ui.settings

import androidx.compose.runtime.MutableState
import com.ixnetra.pos.core.printing.PrintResult
import com.ixnetra.pos.core.printing.PrinterPort

/** Imprime una prueba con la config ACTUAL de la tarjeta y reporta el resultado. */
private suspend fun printTestAndReport(
    status: MutableState<Pair<String, Boolean>>,
    printer: PrinterPort,
    showDrawer: Boolean,
    target: MutableState<String>,
    mode: MutableState<String>,
    autoPrint: MutableState<Boolean>,
    kickDrawer: MutableState<Boolean>,
) {
    val res = printer.printTest(printerCardCurrentConfig(showDrawer, target, mode, autoPrint, kickDrawer))
    // The flag is true only for PrintResult.Error, whose own message is shown; Ok gets a fixed
    // confirmation.
    status.value = when (res) {
        PrintResult.Ok -> "Prueba enviada a la impresora" to false
        is PrintResult.Error -> res.message to true
    }
}
