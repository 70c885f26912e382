package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Terminal de cobro en línea del local.
 */
@Serializable
data class OnlineTerminal(
    val id: String,
    val name: String? = null,
)
