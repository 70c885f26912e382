/*
 * Response wrapper where absent keys decode as success true with an empty order list.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class KdsListRes(
    val success: Boolean = true,
    val data: List<KdsOrderDto> = emptyList(),
)
