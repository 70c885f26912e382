package com.ixnetra.pos.core.printing

import com.ixnetra.pos.core.model.ivaBreakdownCents
import com.ixnetra.pos.core.model.moneyCents

/**
 * Builds a customer receipt as ESC/POS bytes: venue header, order info, item lines with
 * modifiers, the discount/IVA breakdown, tip, total, payment details and footer.
 */
fun buildReceiptBytes(receipt: ReceiptData, timestamp: String): ByteArray {
 val p = EscPos()
 .init()
 .alignCenter()
 .largeText(true)
 .line(receipt.venueName)
 .largeText(false)
 if (!receipt.legalName.isNullOrBlank()) p.line(receipt.legalName)
 if (!receipt.rfc.isNullOrBlank()) p.line("RFC: ${receipt.rfc}")
 p.line()
 .divider()
 .alignLeft()
 receipt.orderNumber?.let { p.twoColumns("Orden #:", it) }
 if (!receipt.customerName.isNullOrBlank()) p.twoColumns("Cliente:", receipt.customerName)
 p.twoColumns("Fecha:", timestamp)
 .twoColumns("Tipo:", "En tienda")
.divider()
 .bold(true)
 .threeColumns("Cant", "Articulo", "Precio")
 .bold(false)
 .divider()

 receipt.lines.forEach { line ->
 p.threeColumns(line.quantity.toString(), line.name, line.totalCents.moneyCents())
 line.modifiers.forEach { p.line("  + $it") }
 }

 p.divider()
 // Show the breakdown only when something changes the figure: a discount, or IVA.
 // Otherwise (no IVA) the "Subtotal" line is the total.
 val linesGross = receipt.lines.sumOf { it.totalCents }
 // The discount is how far the item lines exceed the final total. For example, lines of 25000 and
 // a total of 22000 give 3000. A total above the lines gives 0, so no negative row prints.
 val discount = (linesGross - receipt.totalCents).coerceAtLeast(0)
 if (discount > 0) {
 p.twoColumns("Subtotal:", linesGross.moneyCents())
 .twoColumns("Descuento:", "-${discount.moneyCents()}")
 }
 // IVA: extract, don't add (prices are IVA-inclusive).
 if (receipt.ivaPercent > 0) {
 // IVA is extracted from the discounted total, not the line sum, and the tip never enters its
 // base.
 val (netCents, ivaCents) = receipt.totalCents.ivaBreakdownCents(receipt.ivaPercent)
 // Label the pre-IVA figure to its role: with a discount it is the net sale
 // ("Neto sin IVA:"); without one it is the subtotal.
 val netLabel = if (discount > 0) "Neto sin IVA:" else "Subtotal:"
 p.twoColumns(netLabel, netCents.moneyCents())
 .twoColumns("IVA (${receipt.ivaPercent}%):", ivaCents.moneyCents())
 } else if (discount <= 0) {
 // No discount and no VAT: the subtotal IS the total — a single row, not both.
 p.twoColumns("Subtotal:", receipt.totalCents.moneyCents())
 }
 if (receipt.tipCents > 0) p.twoColumns("Propina:", receipt.tipCents.moneyCents())

 // The printed total adds the tip, which stays out of every breakdown row above.
 p.divider()
 .bold(true)
 .doubleHeight(true)
 .twoColumns("TOTAL:", (receipt.totalCents + receipt.tipCents).moneyCents())
 .doubleHeight(false)
 .bold(false)

 // Received and change print only inside this block, so neither appears without a payment label.
 if (receipt.paymentMethodLabel.isNotBlank()) {
 p.line()
 .twoColumns("Pago:", receipt.paymentMethodLabel)
 receipt.receivedCents?.let { p.twoColumns("Recibido:", it.moneyCents()) }
 // Highlight a positive change amount so the operator hands back the right amount.
 receipt.changeCents?.takeIf { it > 0 }?.let {
 p.bold(true).twoColumns("Cambio:", it.moneyCents()).bold(false)
 }
 }

 p.line()
 .divider()
 .alignCenter()
 .line(receipt.footer)
 // Optional promo footer, preceded by a blank line; one printed line per non-blank line.
 receipt.promoFooter?.takeIf { it.isNotBlank() }?.let { promo ->
 p.line()
 // Blank lines are dropped and each kept line is trimmed, so extra spacing in the promo text never
 // prints.
 promo.split('\n').filter { it.isNotBlank() }.forEach { p.line(it.trim()) }
 }

 return p.line()
 .cut()
 .bytes()
}

/**
 * Order chit for the kitchen / bar: a header with the origin, order number, time and covers,
 * then the items double-height with their modifiers and notes, closed by a double rule.
 * No prices.
 */
fun buildComandaBytes(comanda: ComandaData, timestamp: String): ByteArray {
 val p = EscPos()
 .init()
 .alignCenter()
 .bold(true)
 .line("COMANDA")
 .bold(false)
 .largeText(true)
 .line(comanda.origin)
 .largeText(false)
 .alignLeft()
 .divider()
 comanda.orderNumber?.let { p.twoColumns("Orden:", it) }
 // When covers is null the let falls back to po, so the chain and the double rule still run.
 p.twoColumns("Hora:", timestamp)
 .let { po -> comanda.covers?.let { po.twoColumns("Personas:", it.toString()) } ?: po }
 .doubleDivider()

 comanda.lines.forEach { line ->
 p.doubleHeight(true).line("${line.quantity}  ${line.name}").doubleHeight(false)
 line.modifiers.forEach { p.line("   + $it") }
 line.notes?.takeIf { it.isNotBlank() }?.let { p.bold(true).line("   * $it").bold(false) }
 }

 return p.doubleDivider()
 .cut()
 .bytes()
}
