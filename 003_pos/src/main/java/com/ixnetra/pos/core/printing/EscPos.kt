package com.ixnetra.pos.core.printing

/**
 * Builder minimalista para comandos ESC/POS.
 *
 * Comandos cubiertos:
 *   - ESC @      → init
 *   - ESC t      → codepage
 *   - ESC E      → bold
 *   - ESC !      → text size
 *   - ESC a      → align (left/center)
 *   - LF         → new line
 *   - ESC d / GS V 1 → feed + cut (parcial)
 *   - ESC p      → drawer kick
 *
 * Codifica el texto en ISO-8859-1 (UTF-8 si falla)
 * y dibuja hasta [cols] caracteres por línea.
 */
class EscPos(private val cols: Int = 48) {
    private val out = ArrayList<Byte>(1024)

    fun init(): EscPos {
        raw(0x1B, 0x40)           // ESC @ — reset
        raw(0x1B, 0x74, 16)        // ESC t 16 — codepage WPC1252 (acentos OK)
        return this
    }

    fun text(s: String): EscPos {
        // ISO-8859-1 cubre á/é/ñ etc. — si falla, se usa UTF-8
        val bytes = runCatching { s.toByteArray(Charsets.ISO_8859_1) }.getOrElse { s.toByteArray(Charsets.UTF_8) }
        for (b in bytes) out.add(b)
        return this
    }

    fun line(s: String = ""): EscPos { text(s); raw(0x0A); return this }

    fun alignCenter(): EscPos { raw(0x1B, 0x61, 1); return this }
    fun alignLeft(): EscPos   { raw(0x1B, 0x61, 0); return this }

    /** Bold ON/OFF para headers/labels importantes. */
    fun bold(on: Boolean): EscPos {
        raw(0x1B, 0x45, if (on) 1 else 0)
        return this
    }

    /** Doble tamaño (alto+ancho) — para total grande al final del ticket. */
    fun largeText(on: Boolean): EscPos {
        // ESC ! n — bits 4+5 = doble altura+ancho
        raw(0x1B, 0x21, if (on) 0x30 else 0x00)
        return this
    }

    /** Doble altura solamente. */
    fun doubleHeight(on: Boolean): EscPos {
        // ESC ! sets the whole print mode, so turning this off also clears largeText.
        raw(0x1B, 0x21, if (on) 0x10 else 0x00)
        return this
    }

    /** Línea con [c] repetido [cols] veces — separador visual. */
    fun divider(c: Char = '-'): EscPos = line(c.toString().repeat(cols))
    fun doubleDivider(): EscPos = divider('=')

    /** Imprime "Label      Value" alineando derecha en [cols]. */
    fun twoColumns(left: String, right: String): EscPos {
        val l = right.length
        // The right value is never cut. Left gets what remains minus one space. With cols 48,
        // "Total" and "$120.00" leave a 36-space gap, giving exactly 48 chars.
        val leftLen = minOf(left.length, cols - l - 1)
        val leftStr = left.take(leftLen)
        val gap = (cols - leftLen - l).coerceAtLeast(1)
        line(leftStr + " ".repeat(gap) + right)
        return this
    }

    /** [qty] [name] [price] alineados en columnas fijas — para items de orden. */
    fun threeColumns(qty: String, name: String, price: String): EscPos {
        val qtyW = 4
        val priceW = 10
        val nameW = cols - qtyW - priceW
        // Name keeps at most nameW-1 chars, so at least one space precedes the price. Qty and
        // price are not cut and can overflow cols.
        line(qty.padEnd(qtyW) + name.take(nameW - 1).padEnd(nameW) + price.padStart(priceW))
        return this
    }

    /** Salto(s) de línea (feed). */
    fun feed(lines: Int = 1): EscPos {
        repeat(lines) { raw(0x0A) }
        return this
    }

    /** Avanza 5 líneas y hace corte parcial. */
    fun cut(): EscPos {
        // Feeds 5 lines before the partial cut so the last printed line is not cut off.
        raw(0x1B, 0x64, 5)
        raw(0x1D, 0x56, 0x01)
        return this
    }

    /**
     * Pulso a cajón de efectivo, en raw ESC/POS.
     */
    fun drawerKick(): EscPos {
        raw(0x1B, 0x70, 0x00, 25, 250)   // ESC p m t1 t2 — pin 2, t1=25, t2=250
        return this
    }

    fun bytes(): ByteArray = out.toByteArray()

    private fun raw(vararg ints: Int) {
        // Only the low 8 bits are kept, so 250 becomes one byte.
        for (i in ints) out.add((i and 0xff).toByte())
    }
}
