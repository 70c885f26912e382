/*
 * Serializable response holding online terminals; absent fields decode as success, an empty list
 * and a null message.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class OnlineTerminalsRes(
    val success: Boolean = true,
    val terminals: List<OnlineTerminal> = emptyList(),
    val message: String? = null,
)
