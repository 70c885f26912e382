/*
 * Serializable body holding category and product routing assignments; both lists default to null.
 */
package com.ixnetra.pos.core.api

import kotlinx.serialization.Serializable

@Serializable
data class AssignRoutingBody(
    val categories: List<RoutingAssignmentEntry>? = null,
    val products: List<RoutingAssignmentEntry>? = null,
)
