package com.ixnetra.pos.ui.impresion

import kotlinx.serialization.Serializable

/** Error body with an optional `message`. */
@Serializable
internal data class PrinterErrorBody(val message: String? = null)
