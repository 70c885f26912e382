/*
 * Serializable printer fields; all four are required, since none has a default.
 */
package com.ixnetra.pos.core.api

import kotlinx.serialization.Serializable

@Serializable
data class CreatePrinterBody(
    val name: String,
    val connectionType: String,
    val address: String,
    val paperWidthMm: Int,
)
