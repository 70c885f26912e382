package com.ixnetra.pos.core.printing

import com.ixnetra.pos.core.model.ivaBreakdownCents
import com.ixnetra.pos.core.model.moneyCents

/**
 * Separa "host:puerto" de una dirección de impresora. Sin puerto se usa 9100;
 * host vacío, puerto no numérico o fuera de 1..65535 devuelven fallo.
 */
fun parseTcpTarget(target: String): Result<Pair<String, Int>> {
    // An empty host, as in ":9100" or "", fails before the port is looked at.
    val host = target.substringBefore(":").ifBlank {
        return Result.failure(IllegalArgumentException("Dirección de impresora vacía"))
    }
    // With no colon this yields "", so both "host" and "host:" fall back to port 9100.
    val portText = target.substringAfter(":", "")
    if (portText.isBlank()) return Result.success(host to 9100)
    val port = portText.toIntOrNull()
        ?: return Result.failure(
            IllegalArgumentException("Puerto de impresora inválido: '$portText'"),
        )
    if (port !in 1..65535) {
        return Result.failure(IllegalArgumentException("Puerto de impresora fuera de rango (1-65535): $port"))
    }
    return Result.success(host to port)
}

// ───────────────────────── Construcción del recibo ─────────────────────────

/**
 * Recibo de VENTA (IVA incluido: el IVA se desglosa a partir del total para
 * mostrarlo). Total destacado + método de pago + cambio. Usa el ancho por
 * defecto de [EscPos].
 */
fun buildReceiptBytes(receipt: ReceiptData, timestamp: String): ByteArray {
    val b = EscPos().init()
    b.alignCenter().largeText(true).line(receipt.venueName).largeText(false)
    receipt.legalName?.takeIf { it.isNotBlank() }?.let { b.line(it) }
    receipt.rfc?.takeIf { it.isNotBlank() }?.let { b.line("RFC: $it") }
    b.line().divider()

    b.alignLeft()
    receipt.orderNumber?.let { b.twoColumns("Orden #:", it) }
    receipt.customerName?.takeIf { it.isNotBlank() }?.let { b.twoColumns("Cliente:", it) }
    b.twoColumns("Fecha:", timestamp)
    b.twoColumns("Tipo:", "En tienda")
    b.divider()

    // Cant | Artículo | Precio
    b.bold(true).threeColumns("Cant", "Articulo", "Precio").bold(false).divider()
    for (ln in receipt.lines) {
        b.threeColumns(ln.quantity.toString(), ln.name, ln.totalCents.moneyCents())
        ln.weightLabel?.takeIf { it.isNotBlank() }?.let { b.line("  $it") }
        ln.modifiers.forEach { b.line("  + $it") }
    }
    b.divider()

    // Descuento informativo: si las líneas brutas exceden el total cobrado.
    val linesGross = receipt.lines.sumOf { it.totalCents }
    // Clamped at zero, so a total above the sum of the lines never shows a negative discount.
    val discount = (linesGross - receipt.totalCents).coerceAtLeast(0)
    if (discount > 0) {
        b.twoColumns("Subtotal:", linesGross.moneyCents())
        b.twoColumns("Descuento:", "-" + discount.moneyCents())
    }

    if (receipt.ivaPercent > 0) {
        // The total already includes IVA, so the split is taken from the charged amount after any
        // discount, not from the gross line sum.
        val (subtotal, iva) = ivaBreakdownCents(receipt.totalCents, receipt.ivaPercent)
        // When a discount row already printed "Subtotal:", this uses a different label so the two
        // are not confused.
        b.twoColumns(if (discount > 0) "Neto sin IVA:" else "Subtotal:", subtotal.moneyCents())
        b.twoColumns("IVA (${receipt.ivaPercent}%):", iva.moneyCents())
    } else if (discount <= 0) {
        b.twoColumns("Subtotal:", receipt.totalCents.moneyCents())
    }
    if (receipt.tipCents > 0) b.twoColumns("Propina:", receipt.tipCents.moneyCents())

    b.divider()
    // Total destacado.
    b.bold(true).doubleHeight(true)
    // The tip sits outside the IVA split and is added only to the printed grand total.
    b.twoColumns("TOTAL:", (receipt.totalCents + receipt.tipCents).moneyCents())
    b.doubleHeight(false).bold(false)

    if (receipt.paymentMethodLabel.isNotBlank()) {
        b.line()
        b.twoColumns("Pago:", receipt.paymentMethodLabel)
        receipt.receivedCents?.let { b.twoColumns("Recibido:", it.moneyCents()) }
        // Change is printed only when positive, so zero or exact payments show no change row.
        receipt.changeCents?.takeIf { it > 0 }?.let { b.bold(true).twoColumns("Cambio:", it.moneyCents()).bold(false) }
    }
    b.line().divider()
    b.alignCenter().line(receipt.footer)
    // Mensaje de promoción del venue: solo si viene relleno.
    receipt.promoFooter?.takeIf { it.isNotBlank() }?.let { msg ->
        b.line()
        // Each line of the message is printed on its own and trimmed. Blank lines are dropped.
        msg.split('\n').forEach { piece -> if (piece.isNotBlank()) b.line(piece.trim()) }
    }
    b.line()
    b.cut()
    return b.bytes()
}

/** Comanda / ticket de cocina por estación. */
fun buildComandaBytes(comanda: ComandaData, timestamp: String, paperWidthMm: Int = 80): ByteArray {
    // The column count follows the paper width, unlike the sale receipt, which keeps the default
    // width.
    val b = EscPos(columns = EscPos.columnsFor(paperWidthMm)).init()
    b.alignCenter().bold(true).line("COMANDA").bold(false)
    comanda.stationLabel?.takeIf { it.isNotBlank() }?.let { b.bold(true).line(it).bold(false) }
    b.largeText(true).line(comanda.origin).largeText(false)
    b.alignLeft().divider()
    comanda.orderNumber?.let { b.twoColumns("Orden:", it) }
    b.twoColumns("Hora:", timestamp)
    comanda.covers?.let { b.twoColumns("Personas:", it.toString()) }
    b.doubleDivider()
    for (ln in comanda.lines) {
        b.doubleHeight(true).line("${ln.quantity}  ${ln.name}").doubleHeight(false)
        ln.modifiers.forEach { b.line("   + $it") }
        ln.notes?.takeIf { it.isNotBlank() }?.let { b.bold(true).line("   * $it").bold(false) }
    }
    b.doubleDivider()
    b.cut()
    return b.bytes()
}
