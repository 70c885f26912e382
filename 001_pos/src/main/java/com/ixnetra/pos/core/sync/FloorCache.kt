package com.ixnetra.pos.core.sync

/**
 * Último plano de mesas descargado por venue, para mostrarlo sin red.
 */
interface FloorCache {
    /** null si no hay snapshot. */
    suspend fun load(venueId: String): CachedFloor?

    suspend fun save(venueId: String, snapshot: CachedFloor)
}
