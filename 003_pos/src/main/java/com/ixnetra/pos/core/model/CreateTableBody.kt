/*
 * Serializable body for creating a table; rotation defaults to 0 and both positions default to
 * 0.5.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class CreateTableBody(
    val number: String,
    val capacity: Int,
    val shape: String,
    val rotation: Int = 0,
    val positionX: Double = 0.5,
    val positionY: Double = 0.5,
)
