/*
 * Keeps one floor snapshot per venue as JSON in baseDir, in the same way as the catalog cache.
 * load and save run on the IO dispatcher and share a per-instance lock, and each save rewrites the
 * whole snapshot.
 */
package com.ixnetra.pos.core.sync

import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Adaptador JVM/desktop de [FloorCache]: un JSON por venue
 * (`floor-{venueId}.json`) atómico (archivo temporal + move).
 * `load` devuelve null si no hay snapshot o el JSON está corrupto.
 */
class FileFloorCache(
    private val baseDir: Path = FilePendingStore.defaultDataDir(),
) : FloorCache {

    private val json = Json { ignoreUnknownKeys = true }
    /**
     * Guards both methods, so a load cannot read while a save on the same instance is moving
     * files.
     */
    private val lock = Any()

    private fun fileFor(venueId: String): Path {
        val safe = venueId.filter(Char::isLetterOrDigit)
        return baseDir.resolve("floor-$safe.json")
    }

    override suspend fun load(venueId: String): CachedFloor? = withContext(Dispatchers.IO) {
        synchronized(lock) {
            val file = fileFor(venueId)
            if (!Files.exists(file)) return@withContext null
            runCatching { json.decodeFromString<CachedFloor>(Files.readString(file)) }.getOrNull()
        }
    }

    override suspend fun save(venueId: String, snapshot: CachedFloor) {
        withContext(Dispatchers.IO) {
            synchronized(lock) {
                // Creates baseDir on the first save, since load only checks for the file and never
                // creates anything.
                Files.createDirectories(baseDir)
                val file = fileFor(venueId)
                // The temp file sits next to the target, e.g. floor-v12.json.tmp, so the atomic
                // move stays within one directory.
                val temp = file.resolveSibling(file.fileName.toString() + ".tmp")
                Files.writeString(temp, json.encodeToString(snapshot))
                Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
            }
        }
    }
}
