package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/** A table (mesa). */
@Serializable
data class ResvTable(
    val id: String = "",
    val number: String? = null,
    val capacity: Int? = null,
)
