/*
 * Serializable gateway record for a terminal; only id and terminalId are required.
 */
package com.ixnetra.pos.core.api

import kotlinx.serialization.Serializable

@Serializable data class GatewayDto(val id: String, val terminalId: String, val address: String? = null, val active: Boolean = true, val lastHeartbeat: String? = null)
