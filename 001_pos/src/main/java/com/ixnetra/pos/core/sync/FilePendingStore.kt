package com.ixnetra.pos.core.sync

import com.ixnetra.pos.core.model.PendingPayment
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.StandardCopyOption
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Implementation of [PendingStore] backed by a single JSON file.
 *
 * File name: `pending-payments.json`, in a per-app data directory resolved for the current
 * OS (AppData on Windows, Application Support on macOS, ~/.ixnetra-pos elsewhere). The file is
 * a JSON array of [PendingPayment]. All access is serialised with a simple in-process lock, and
 * writes go through a temp file that is then moved over the real one.
 *
 * @param baseDir Directory holding the file; defaults to a per-OS user data dir.
 */
class FilePendingStore(
    baseDir: Path = defaultDataDir(),
) : PendingStore {

    private val file: Path = baseDir.resolve("pending-payments.json")

    private val json = Json {
        // Extra fields in the stored JSON are skipped rather than failing the decode.
        ignoreUnknownKeys = true
        prettyPrint = true
    }

    private val lock = Any()

    override suspend fun loadAll(): List<PendingPayment> = withContext(Dispatchers.IO) {
        synchronized(lock) { readAll() }
    }

    override suspend fun upsert(payment: PendingPayment) = withContext(Dispatchers.IO) {
        synchronized(lock) {
            // A createdAtMs of 0 marks an unstamped payment; the time is set on first upsert, and
            // later upserts keep the stored value.
            val stamped = if (payment.createdAtMs == 0L) {
                payment.copy(createdAtMs = System.currentTimeMillis())
            } else {
                payment
            }
            // Removing any entry with the same id before appending keeps ids unique; an updated
            // payment moves to the end of the array.
            val all = readStored().filterNot { it.id == stamped.id } + stamped
            writeAll(all)
        }
    }

    override suspend fun delete(id: String) = withContext(Dispatchers.IO) {
        synchronized(lock) {
            val remaining = readStored().filterNot { it.id == id }
            writeAll(remaining)
        }
    }

    private fun readAll(): List<PendingPayment> {
        if (!Files.exists(file)) return emptyList()
        // A file that cannot be read or decoded reads as an empty list here; writes go through
        // readStored, which keeps such a file aside instead of replacing it.
        return runCatching {
            json.decodeFromString<List<PendingPayment>>(Files.readString(file))
        }.getOrDefault(emptyList())
    }

    private fun readStored(): List<PendingPayment> {
        if (!Files.exists(file)) return emptyList()
        return runCatching {
            json.decodeFromString<List<PendingPayment>>(Files.readString(file))
        }.getOrElse {
            Files.move(file, file.resolveSibling("pending-payments-${System.currentTimeMillis()}.json.bad"))
            emptyList()
        }
    }

    private fun writeAll(all: List<PendingPayment>) {
        Files.createDirectories(file.parent)
        val tmp = file.resolveSibling("pending-payments.json.tmp")
        Files.writeString(tmp, json.encodeToString(all))
        // Writing a sibling and moving it over the file means readers see the old or the new
        // array, never partial content.
        Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
    }

    companion object {
        /** Resolves a per-OS, per-app data directory under the current user profile. */
        fun defaultDataDir(): Path {
            val os = System.getProperty("os.name").lowercase()
            val home = System.getProperty("user.home")
            return when {
                os.contains("win") -> {
                    // Falls back to the usual roaming profile path when APPDATA is unset.
                    val appData = System.getenv("APPDATA") ?: "$home\\AppData\\Roaming"
                    Paths.get(appData, "IxnetraPOS")
                }
                os.contains("mac") -> Paths.get(home, "Library", "Application Support", "IxnetraPOS")
                else -> Paths.get(home, ".ixnetra-pos")
            }
        }
    }
}
