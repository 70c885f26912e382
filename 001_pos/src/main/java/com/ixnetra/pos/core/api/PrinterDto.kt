/*
 * Printer record for kotlinx serialization; fields missing from input decode to their defaults,
 * such as a network connection, 80 mm paper and active.
 */
package com.ixnetra.pos.core.api

import kotlinx.serialization.Serializable

@Serializable
data class PrinterDto(
    val id: String,
    val name: String,
    val connectionType: String = "NETWORK",
    val address: String? = null,
    val paperWidthMm: Int = 80,
    val charset: String? = null,
    val active: Boolean = true,
    val lastStatus: String? = null,
)
