/*
 * Holds a serializable PIN login reply; each field defaults to null, so omitted keys still decode.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class PinLoginRes(
    val accessToken: String? = null,
    val staffId: String? = null,
    val role: String? = null,
    val staff: PinStaff? = null,
    val message: String? = null,
)
