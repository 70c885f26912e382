package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Defaults let absent JSON keys decode to empty, zero or null.
 */
@Serializable
data class UpdateInfo(
    val versionName: String = "",
    val versionCode: Int = 0,
    val downloadUrl: String = "",
    val releaseNotes: String? = null,
    val updateMode: String? = null,
    /** La versión debe instalarse sí o sí. */
    val mandatory: Boolean = false,
)
