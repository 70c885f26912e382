/*
 * Holds optional station settings in a data class that kotlinx.serialization can encode and
 * decode.
 */
package com.ixnetra.pos.core.api

import kotlinx.serialization.Serializable

/**
 * Every field is nullable and defaults to null, so any subset can be set.
 */
@Serializable
data class UpdateStationBody(
    val name: String? = null,
    val printerId: String? = null,
    val copies: Int? = null,
    val isDefault: Boolean? = null,
    val active: Boolean? = null,
)
