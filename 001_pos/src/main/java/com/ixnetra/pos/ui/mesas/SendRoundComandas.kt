package com.ixnetra.pos.ui.mesas

import com.ixnetra.pos.core.printing.PrinterConfig
import com.ixnetra.pos.core.printing.RoutableComandaLine
import com.ixnetra.pos.ui.checkout.PaymentSession

/**
 * Prints a round's comanda through [PaymentSession.comandaDispatcher] and
 * records the outcome in [PaymentSession.comandaPrintCenter] under the
 * round's order number.
 *
 * The venue's cached print configuration is passed along when a
 * print-config cache is available, otherwise `null`.
 */
suspend fun sendRoundComandas(
    session: PaymentSession,
    roundOrigin: String,
    roundOrderNumber: String,
    roundLines: List<RoutableComandaLine>,
    venueId: String,
    kitchenPrinter: PrinterConfig,
    venueType: String,
    roundCovers: Int?
) {
    val dispatcher = session.comandaDispatcher
    // Null when there is no cache or nothing is cached for venueId; the print goes ahead either
    // way.
    val snapshot = session.printConfigCache?.cached(venueId)
    val result = dispatcher.printLiveComanda(
        roundOrigin,
        roundOrderNumber,
        roundLines,
        snapshot,
        kitchenPrinter,
        venueType,
        roundCovers
    )
    // Recorded whatever the result; if printLiveComanda throws, nothing is recorded.
    session.comandaPrintCenter.record(roundOrderNumber, result)
}
