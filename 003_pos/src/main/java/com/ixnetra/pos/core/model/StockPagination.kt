package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Paginación del resumen de inventario.
 */
@Serializable
data class StockPagination(
    val page: Int = 1,
    val pageSize: Int = 100,
    val total: Int = 0,
    val totalPages: Int = 0,
)
