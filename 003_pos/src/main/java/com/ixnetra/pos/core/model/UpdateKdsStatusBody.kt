/*
 * Wraps one required status string for kotlinx.serialization encoding and decoding.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Status has no default, so decoding JSON without it fails.
 */
@Serializable
data class UpdateKdsStatusBody(
    val status: String,
)
