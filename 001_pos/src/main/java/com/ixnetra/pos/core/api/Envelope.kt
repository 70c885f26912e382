/*
 * Generic serializable wrapper for responses; when absent, success defaults to true and data to
 * null.
 */
package com.ixnetra.pos.core.api

import kotlinx.serialization.Serializable

@Serializable
data class Envelope<T>(val success: Boolean = true, val data: T? = null)
