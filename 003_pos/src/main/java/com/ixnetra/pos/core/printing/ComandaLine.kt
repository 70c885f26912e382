/*
 * One order line, carried in ComandaData.lines, with optional modifiers and notes.
 */
package com.ixnetra.pos.core.printing

data class ComandaLine(
    val quantity: Int,
    val name: String,
    val modifiers: List<String> = emptyList(),
    val notes: String? = null,
)
