/*
 * Exercises FileSettingsStore against a temporary folder in three cases: a save followed by a
 * load, a hand-written older settings.json that load has to migrate and write back, and a file
 * that is not JSON at all. Every load goes through a new store instance, so only what is on disk
 * counts.
 */
package com.ixnetra.pos.core.printing

import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** settings.json in the data folder: round trip, the autoPrintComandas migration and a broken file. */
class FileSettingsStoreTest {
    /**
     * JUnit creates a new, empty folder for each test.
     */
    @TempDir lateinit var dir: Path

    @Test
    fun `saved settings load back unchanged`() = runBlocking {
        val settings = PosSettings(
            kitchenPrinter = PrinterConfig(target = "127.0.0.1:9100", mode = "TCP", paperWidthMm = 58),
            boundVenue = BoundVenue("ven-terraza", "La Terraza Centro", "RESTAURANT"),
            deviceSerial = "DESKTOP-1",
            planTier = "FREE",
            autoPrintComandas = false,
            lastLoginEmail = "caja@ixnetra.test",
        )
        FileSettingsStore(dir).save(settings)
        assertEquals(settings, FileSettingsStore(dir).load())
    }

    @Test
    fun `an older file takes autoPrintComandas from the kitchen printer and is rewritten`() = runBlocking {
        val file = dir.resolve("settings.json")
        // This file has no autoPrintComandas field, so its value has to come from
        // kitchenPrinter.autoPrintReceipt.
        Files.writeString(file, """{"kitchenPrinter":{"target":"cocina","autoPrintReceipt":false},"darkMode":true}""")
        val loaded = FileSettingsStore(dir).load()
        assertFalse(loaded.autoPrintComandas)
        assertTrue(loaded.darkMode)
        // The exact spacing in this check means the rewritten file is pretty-printed with a space
        // after each colon.
        assertTrue(Files.readString(file).contains("\"autoPrintComandas\": false"))
    }

    @Test
    fun `an unreadable file gives the defaults`() = runBlocking {
        Files.writeString(dir.resolve("settings.json"), "{no es json")
        // A parse failure yields a default PosSettings() rather than an exception.
        assertEquals(PosSettings(), FileSettingsStore(dir).load())
    }
}
