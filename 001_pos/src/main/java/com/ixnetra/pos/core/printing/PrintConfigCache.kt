package com.ixnetra.pos.core.printing

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.api.PrintConfigDto
import com.ixnetra.pos.core.api.PrintStationsApi

class PrintConfigCache(
    private val store: SettingsStore,
    private val api: PrintStationsApi,
    private val nowMs: () -> Long,
) {
    /** Returns the cached [PrintConfigDto] for the given venue, or null. */
    suspend fun cached(venueId: String): PrintConfigDto? =
        cachedSnapshot(venueId)?.config

    /** Returns the full cached snapshot (config + version + timestamp), or null. */
    suspend fun cachedSnapshot(venueId: String): CachedPrintConfig? {
        val current = store.load().cachedPrintConfig ?: return null
        // Only one venue's config is stored, so an entry for another venue counts as a miss.
        return current.takeIf { it.venueId == venueId }
    }

    /** Returns true if the cache is missing or older than [TTL_MS]. */
    suspend fun isStale(venueId: String): Boolean {
        val current = store.load().cachedPrintConfig ?: return true
        if (current.venueId != venueId) return true
        // Equality counts as stale, so with the ten-minute TTL a config fetched at 1,000,000 ms is
        // stale from 1,600,000 ms on.
        return (nowMs() - current.fetchedAtEpochMs) >= TTL_MS
    }

    /**
     * Fetches fresh config from the network. On success updates the cache and
     * returns the new DTO. On any failure returns the previously-cached value
     * (or null).
     */
    suspend fun refresh(venueId: String, token: String): PrintConfigDto? {
        // Any non-Ok result falls back to the stored entry, which may already be stale.
        return when (val result = api.getPrintConfig(venueId, token)) {
            is ApiResult.Ok -> {
                val fresh = result.value
                // Saving a copy of the full settings keeps every other stored field unchanged.
                val current = store.load()
                store.save(
                    current.copy(
                        cachedPrintConfig = CachedPrintConfig(
                            venueId = venueId,
                            config = fresh,
                            version = fresh.version,
                            fetchedAtEpochMs = nowMs(),
                        ),
                    ),
                )
                fresh
            }
            else -> cached(venueId)
        }
    }

    /** Forces the next [isStale] call to return true by back-dating the timestamp. */
    suspend fun invalidate(venueId: String) {
        val current = store.load()
        val existing = current.cachedPrintConfig ?: return
        if (existing.venueId != venueId) return
        // Only the timestamp is zeroed, so cached() still returns the old config until a refresh
        // succeeds.
        store.save(
            current.copy(
                cachedPrintConfig = existing.copy(fetchedAtEpochMs = 0L),
            ),
        )
    }

    companion object {
        const val TTL_MS = 10L * 60L * 1000L
    }
}
