package com.ixnetra.pos.core.printing

import java.util.ArrayList

/**
 * ESC/POS byte-stream builder. Pure, no I/O — builds a ByteArray for the caller to send to the
 * printer. [cols] = characters per line, used for dividers and aligning right-hand columns.
 */
class EscPos(private val cols: Int = 48) {

    private val out = ArrayList<Byte>(1024)

    /**
     * ESC @ resets the printer, including its code page, so the code page must be selected after
     * the reset.
     */
    fun init(): EscPos = raw(0x1B, 0x40).also { raw(0x1B, 0x74, 0x10) } // reset + select code page 16

    fun text(s: String): EscPos {
        // Best-effort byte conversion. ISO-8859-1 covers Spanish accented letters; fall back to UTF-8
        // rather than crashing a print job.
        val bytes = try { s.toByteArray(Charsets.ISO_8859_1) } catch (e: Throwable) { s.toByteArray(Charsets.UTF_8) }
        for (b in bytes) out.add(b)
        return this
    }

    fun line(s: String = ""): EscPos = text(s).raw(0x0A) // LF

    fun alignCenter(): EscPos = raw(0x1B, 0x61, 0x01)
    fun alignLeft(): EscPos = raw(0x1B, 0x61, 0x00)

    fun bold(on: Boolean): EscPos = raw(0x1B, 0x45, if (on) 0x01 else 0x00)

    /** Large text — double width + double height. */
    fun largeText(on: Boolean): EscPos = raw(0x1B, 0x21, if (on) 0x30 else 0x00)
    /**
     * This writes the same ESC ! mode byte as largeText, so the later call replaces the earlier
     * one, and turning either off clears both.
     */
    fun doubleHeight(on: Boolean): EscPos = raw(0x1B, 0x21, if (on) 0x10 else 0x00)

    fun divider(c: Char = '-'): EscPos = line(c.toString().repeat(cols))
    fun doubleDivider(): EscPos = divider('=')

    /** Left text + right-aligned text on one line, filling with spaces so the total width is [cols]. */
    fun twoColumns(left: String, right: String): EscPos {
        val rightClipped = right
        // With cols 48, left "Total" and right "$120.00" (7 chars): leftMax = min(40, 5) = 5, pad
        // = 48 - 5 - 7 = 36.
        val leftMax = (cols - rightClipped.length - 1).coerceAtMost(left.length)
        val leftClipped = left.take(leftMax)
        val pad = (cols - leftClipped.length - rightClipped.length).coerceAtLeast(1)
        return line(leftClipped + " ".repeat(pad) + rightClipped)
    }

    /** qty | name | price rows. */
    fun threeColumns(qty: String, name: String, price: String): EscPos {
        val priceW = 10
        val qtyW = 4
        // With cols 48, nameW = 34. Names are cut to 33 chars so at least one space always
        // separates them from the price.
        val nameW = cols - qtyW - priceW
        val row = qty.padEnd(qtyW) + name.take(nameW - 1).padEnd(nameW) + price.padStart(priceW)
        return line(row)
    }

    fun feed(lines: Int = 1): EscPos { repeat(lines) { raw(0x0A) }; return this }

    fun cut(): EscPos { raw(0x1B, 0x64, 0x05); return raw(0x1D, 0x56, 0x01) } // ESC d 5 feed, then GS V 1 — partial cut

    fun drawerKick(): EscPos = raw(0x1B, 0x70, 0x00, 0x19, 0xFA) // ESC p m t1 t2

    fun bytes(): ByteArray = out.toByteArray()

    // --- internals ---
    private fun raw(vararg ints: Int): EscPos { for (i in ints) out.add((i and 0xFF).toByte()); return this }

    companion object {
        /** Characters per line for a given receiptWidthMm. */
        fun columnsFor(widthMm: Int): Int = if (widthMm == 58) 32 else 48
    }
}
