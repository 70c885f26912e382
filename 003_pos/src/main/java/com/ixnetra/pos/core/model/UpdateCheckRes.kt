/*
 * Serializable result whose defaults let absent fields decode as success with no update and no
 * message.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class UpdateCheckRes(
	val success: Boolean = true,
	val hasUpdate: Boolean = false,
	val update: UpdateInfo? = null,
	val message: String? = null
)
