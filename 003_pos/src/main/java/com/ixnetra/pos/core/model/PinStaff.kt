/*
 * Serializable staff record nested in PinLoginRes; every field defaults to null.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class PinStaff(val id: String? = null, val firstName: String? = null, val lastName: String? = null)
