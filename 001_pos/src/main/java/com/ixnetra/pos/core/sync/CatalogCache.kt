package com.ixnetra.pos.core.sync

import com.ixnetra.pos.core.model.Product

/**
 * Último catálogo descargado por venue, para vender sin red.
 */
interface CatalogCache {
    /** Vacío si no hay catálogo guardado. */
    suspend fun load(venueId: String): List<Product>

    suspend fun save(venueId: String, products: List<Product>)
}

/** Caché de catálogo de la plataforma: archivos JSON en la carpeta de datos. */
fun createCatalogCache(): CatalogCache = FileCatalogCache()
