/*
 * Turns saving POS settings into a plain callback: SaveSettingsFunction holds a scope, state and
 * store, and each call forwards to saveSettings, which sets the in-memory state at once and then
 * saves to the store in a coroutine.
 */
package com.ixnetra.pos.ui

import androidx.compose.runtime.MutableState
import com.ixnetra.pos.core.printing.PosSettings
import com.ixnetra.pos.core.printing.SettingsStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class SaveSettingsFunction(
    private val scope: CoroutineScope,
    private val settingsState: MutableState<PosSettings>,
    private val settingsStore: SettingsStore,
) : (PosSettings) -> Unit {
    override fun invoke(settings: PosSettings) {
        saveSettings(scope, settingsState, settingsStore, settings)
    }
}

/** Actualiza los ajustes en memoria y los persiste en segundo plano, como `Root`. */
internal fun saveSettings(scope: CoroutineScope, settingsState: MutableState<PosSettings>, settingsStore: SettingsStore, settings: PosSettings) {
    // State is set first, so the UI shows the new settings even while saving is pending or has
    // failed.
    settingsState.value = settings
    // The save runs in the given scope, so cancelling that scope can stop it.
    scope.launch { settingsStore.save(settings) }
}
