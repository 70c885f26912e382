package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

// ═══════════════════════════════════════════════════════════════
// API wrappers
// ═══════════════════════════════════════════════════════════════

@Serializable data class TableRes(
    val success: Boolean = true,
    val data: TableInfo? = null,
    val message: String? = null,
)
