/*
 * Serializable payload carrying a single staffId, which has no default, so decoding fails when the
 * key is absent.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class BreakBody(val staffId: String)
