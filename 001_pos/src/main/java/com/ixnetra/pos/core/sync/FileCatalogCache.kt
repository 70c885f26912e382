/*
 * Persists a venue's product list as JSON in baseDir and reads it back. File work runs on the IO
 * dispatcher under one per-instance lock, so a load never overlaps a save. load turns a missing or
 * unreadable file into an empty list.
 */
package com.ixnetra.pos.core.sync

import com.ixnetra.pos.core.model.Product
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Adaptador JVM/desktop de [CatalogCache]: un JSON por venue
 * (`catalog-{venueId}.json`) atómico (archivo temporal + move).
 */
class FileCatalogCache(
    private val baseDir: Path = FilePendingStore.defaultDataDir(),
) : CatalogCache {

    /**
     * Skips stored keys that Product does not declare instead of failing.
     */
    private val json = Json { ignoreUnknownKeys = true }
    private val lock = Any()

    private fun fileFor(venueId: String): Path {
        // Only letters and digits survive, e.g. "v-12/a" becomes catalog-v12a.json, so the name
        // cannot leave baseDir.
        val safe = venueId.filter(Char::isLetterOrDigit)
        return baseDir.resolve("catalog-$safe.json")
    }

    override suspend fun load(venueId: String): List<Product> = withContext(Dispatchers.IO) {
        synchronized(lock) {
            val file = fileFor(venueId)
            if (!Files.exists(file)) return@withContext emptyList()
            runCatching { json.decodeFromString<List<Product>>(Files.readString(file)) }
                .getOrDefault(emptyList())
        }
    }

    override suspend fun save(venueId: String, products: List<Product>) {
        withContext(Dispatchers.IO) {
            synchronized(lock) {
                Files.createDirectories(baseDir)
                val file = fileFor(venueId)
                val temp = file.resolveSibling(file.fileName.toString() + ".tmp")
                Files.writeString(temp, json.encodeToString(products))
                // Replacing the target by moving the finished temp file keeps load from seeing a
                // half-written list.
                Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
            }
        }
    }
}
