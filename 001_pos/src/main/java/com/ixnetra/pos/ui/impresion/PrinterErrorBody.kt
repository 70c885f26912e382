package com.ixnetra.pos.ui.impresion

import kotlinx.serialization.Serializable

/** Error body with an optional `message`. */
@Serializable
private data class PrinterErrorBody(val message: String? = null)
