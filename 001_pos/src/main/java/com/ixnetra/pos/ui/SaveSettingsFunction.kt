package com.ixnetra.pos.ui

import androidx.compose.runtime.MutableState
import com.ixnetra.pos.core.printing.PosSettings
import com.ixnetra.pos.core.printing.SettingsStore
import kotlinx.coroutines.CoroutineScope

/**
 * Binds scope, state and store once, so each call passes only the new settings on to saveSettings.
 */
private class SaveSettingsFunction(
    private val scope: CoroutineScope,
    private val settingsState: MutableState<PosSettings>,
    private val settingsStore: SettingsStore,
) : (PosSettings) -> Unit {
    override fun invoke(settings: PosSettings) {
        saveSettings(scope, settingsState, settingsStore, settings)
    }
}
