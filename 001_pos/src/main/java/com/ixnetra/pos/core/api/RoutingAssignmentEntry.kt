package com.ixnetra.pos.core.api

import kotlinx.serialization.Serializable

/** Routing assignment of an entry to a print station; printStationId may be null. */
@Serializable
data class RoutingAssignmentEntry(
    val id: String,
    val printStationId: String?,
)
