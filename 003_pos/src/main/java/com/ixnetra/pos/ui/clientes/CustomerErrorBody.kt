package com.ixnetra.pos.ui.clientes

import kotlinx.serialization.Serializable

/** Error response body with an optional `message` field. */
@Serializable
internal data class CustomerErrorBody(val message: String? = null)
