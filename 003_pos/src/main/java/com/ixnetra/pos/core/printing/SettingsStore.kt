package com.ixnetra.pos.core.printing

/**
 * Superficie mínima para cargar y guardar la configuración del POS.
 */
interface SettingsStore {
    /**
     * Both calls suspend, so call them from a coroutine or suspend function.
     */
    suspend fun load(): PosSettings
    suspend fun save(settings: PosSettings)
}
