/*
 * Persists PosSettings as pretty-printed JSON in settings.json under a base directory. load
 * returns defaults when the file is missing or unreadable, and fills in autoPrintComandas when
 * that key is absent, calling save to write the result back. save writes a temporary file and then
 * moves it over the real one.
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

/** File-backed [SettingsStore] persisting PosSettings as JSON (atomic write, graceful fallback). */
class FileSettingsStore(baseDir: Path = FilePendingStore.defaultDataDir()) : SettingsStore {
    private val file: Path = baseDir.resolve("settings.json")
    /**
     * ignoreUnknownKeys lets files with extra fields still load instead of falling back to
     * defaults.
     */
    private val json = Json { ignoreUnknownKeys = true; prettyPrint = true }

    override suspend fun load(): PosSettings = withContext(Dispatchers.IO) {
        if (!Files.exists(file)) return@withContext PosSettings()
        try {
            val text = Files.readString(file)
            val parsed = json.decodeFromString(PosSettings.serializer(), text)
            // The raw JSON is checked because the decoded object holds a default value whether or
            // not the key was present.
            val hasNewFlag =
                json.parseToJsonElement(text).jsonObject.containsKey("autoPrintComandas")
            migrateAutoPrintComandas(parsed, hasNewFlag)
        } catch (_: Throwable) {
            PosSettings()
        }
    }

    /**
     * Settings files without autoPrintComandas take it from the kitchen printer's autoPrintReceipt
     * (true when there is none); the migrated settings are saved back best-effort.
     */
    private suspend fun migrateAutoPrintComandas(decoded: PosSettings, hasAutoPrintComandas: Boolean): PosSettings {
        if (hasAutoPrintComandas) return decoded
        val migrated = decoded.copy(autoPrintComandas = decoded.kitchenPrinter?.autoPrintReceipt ?: true)
        // A failed save is ignored, so the next load migrates again.
        runCatching { save(migrated) }
        return migrated
    }

    override suspend fun save(settings: PosSettings) {
        withContext(Dispatchers.IO) {
            Files.createDirectories(file.parent)
            val tmp = file.resolveSibling("settings.json.tmp")
            Files.writeString(tmp, json.encodeToString(PosSettings.serializer(), settings))
            // Readers see the old or new file, never a partial write.
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
        }
    }
}
