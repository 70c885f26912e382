package com.ixnetra.pos.core.api

import kotlinx.serialization.Serializable

/**
 * Serializes to an object whose only field is "items"; visible only within this module.
 */
@Serializable
internal data class PreviewRoutingRequestBody(
    val items: List<PreviewItemBody>,
)
