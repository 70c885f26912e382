package com.ixnetra.pos.core.api

import kotlinx.serialization.Serializable

/**
 * Body for updating a printer. All fields are optional and default to null.
 */
@Serializable
data class UpdatePrinterBody(
    val name: String? = null,
    val connectionType: String? = null,
    val address: String? = null,
    val paperWidthMm: Int? = null,
    val active: Boolean? = null,
)
