/*
 * Stores PosSettings as pretty-printed JSON in settings.json under a base directory. load falls
 * back to defaults when the file is absent or any read or decode step fails, and may call save to
 * write back a migrated value. save writes a temporary sibling file and then moves it over the
 * target.
 */
package com.ixnetra.pos.core.printing

import com.ixnetra.pos.core.sync.FilePendingStore
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject

/** File-backed settings store. */
class FileSettingsStore(
    baseDir: Path = FilePendingStore.defaultDataDir(),
) : SettingsStore {
    private val file: Path = baseDir.resolve("settings.json")
    private val json = Json { ignoreUnknownKeys = true; prettyPrint = true }

    override suspend fun load(): PosSettings = withContext(Dispatchers.IO) {
        if (!Files.exists(file)) return@withContext PosSettings()
        runCatching {
            val text = Files.readString(file)
            val decoded = json.decodeFromString(PosSettings.serializer(), text)
            // The decoded object cannot tell a missing key from its default value, so the raw JSON
            // is checked for the key itself.
            val rawHasAutoPrintComandas = json.parseToJsonElement(text)
                .jsonObject.containsKey("autoPrintComandas")
            migrateAutoPrintComandas(decoded, rawHasAutoPrintComandas)
        }.getOrDefault(PosSettings())
    }

    /**
     * Backward compatibility: older settings keep the kitchen comanda toggle inside
     * kitchenPrinter.autoPrintReceipt. When autoPrintComandas is missing, initialize it
     * from that legacy field and persist the result immediately.
     */
    private suspend fun migrateAutoPrintComandas(decoded: PosSettings, hasAutoPrintComandas: Boolean): PosSettings {
        if (hasAutoPrintComandas) return decoded
        // A missing kitchen printer yields true.
        val migrated = decoded.copy(autoPrintComandas = decoded.kitchenPrinter?.autoPrintReceipt ?: true)
        // A failed write is ignored and the migrated value is still returned, so the migration
        // reruns on the next load.
        runCatching { save(migrated) }
        return migrated
    }

    override suspend fun save(settings: PosSettings): Unit = withContext(Dispatchers.IO) {
        Files.createDirectories(file.parent)
        val tmp = file.resolveSibling("settings.json.tmp")
        Files.writeString(tmp, json.encodeToString(PosSettings.serializer(), settings))
        // The atomic move leaves readers seeing either the old file or the new one, never a
        // partial write.
        Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
    }
}
