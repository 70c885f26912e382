/*
 * Serializable response envelope with a success flag defaulting to true, plus an optional order
 * and message.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class TpvOrderRes(
    val success: Boolean = true,
    val data: TpvOrder? = null,
    val message: String? = null
)
