/*
 * Holds serialized discounts under `data`; if the field is absent, it decodes to an empty list.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class DiscountsEnvelope(
    val data: List<Discount> = emptyList(),
)
