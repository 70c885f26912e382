/*
 * Carries one terminal's print gateway address and active flag as serializable data.
 */
package com.ixnetra.pos.core.api

import kotlinx.serialization.Serializable

/**
 * Missing fields decode as a null address and an inactive gateway.
 */
@Serializable
data class PrintConfigGatewayDto(
    val terminalId: String,
    val address: String? = null,
    val active: Boolean = false,
)
