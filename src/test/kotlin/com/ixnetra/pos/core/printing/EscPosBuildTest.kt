/*
 * Checks the ESC/POS byte builders and the TCP target parser from outside. Each ticket test
 * renders a receipt or comanda to bytes, reads them back as text and looks for the expected lines,
 * totals and rule widths. The parser test checks the Result for well-formed and malformed host
 * strings.
 */
package com.ixnetra.pos.core.printing

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** ESC/POS tickets as the printer port builds them: receipt totals and comanda layout. */
class EscPosBuildTest {
    /**
     * ISO-8859-1 maps every byte to exactly one char, so control bytes and accented text come back
     * without decoding errors and plain substring checks work.
     */
    private fun text(bytes: ByteArray) = String(bytes, Charsets.ISO_8859_1)

    @Test
    fun `receipt shows discount, IVA taken from the charged total and tip only in the grand total`() {
        val receipt = ReceiptData(
            venueName = "La Terraza",
            orderNumber = "1001",
            lines = listOf(ReceiptLine(5, "Taco al pastor", 14000), ReceiptLine(1, "Arrachera", 11000, weightLabel = "0.250 kg")),
            totalCents = 22000,
            tipCents = 1000,
            ivaPercent = 16,
        )
        val t = text(buildReceiptBytes(receipt, "01/05/2025 13:00"))
        // Line totals of 14000 + 11000 = 25000 against a charged total of 22000 leave a 3000
        // discount, printed as -$30.00.
        assertTrue(t.contains("Descuento:") && t.contains("-$30.00"), t)
        // 22000 / 1.16 = 18965 net, 3035 IVA; the tip stays out of both.
        assertTrue(t.contains("Neto sin IVA:") && t.contains("$189.65") && t.contains("$30.35"), t)
        // The grand total is 22000 + 1000 tip = 23000, so $230.00.
        assertTrue(t.contains("$230.00"), t)
        assertTrue(t.contains("0.250 kg"), t)
    }

    @Test
    fun `comanda follows the paper width and names its station`() {
        val comanda = ComandaData("Mesa 4", "1003", listOf(ComandaLine(2, "Gringa", listOf("sin cebolla"), "bien dorada")), 3, "Cocina")
        val t = text(buildComandaBytes(comanda, "13:05", paperWidthMm = 58))
        // A 58 mm roll gives a 32-character rule, and the 33-character check proves it is no
        // longer than that.
        assertTrue(t.contains("=".repeat(32)) && !t.contains("=".repeat(33)), t)
        assertTrue(t.contains("Cocina") && t.contains("2  Gringa") && t.contains("+ sin cebolla") && t.contains("* bien dorada"), t)
        // Without a paper width, the default layout draws a 48-character rule.
        assertTrue(text(buildComandaBytes(comanda, "13:05")).contains("=".repeat(48)))
    }

    @Test
    fun `tcp target defaults to port 9100 and rejects empty hosts and bad ports`() {
        assertEquals("10.0.0.7" to 9100, parseTcpTarget("10.0.0.7").getOrThrow())
        assertEquals("10.0.0.7" to 9101, parseTcpTarget("10.0.0.7:9101").getOrThrow())
        // An empty host fails even when the port is valid.
        assertFalse(parseTcpTarget(":9100").isSuccess)
        assertFalse(parseTcpTarget("10.0.0.7:70000").isSuccess)
        assertFalse(parseTcpTarget("10.0.0.7:abc").isSuccess)
    }
}
