/*
 * Adapts saveSettings into a (PosSettings) -> Unit callback by capturing the coroutine scope, the
 * settings state and the store once at construction.
 */
package com.ixnetra.pos.ui

import androidx.compose.runtime.MutableState
import com.ixnetra.pos.core.printing.PosSettings
import com.ixnetra.pos.core.printing.SettingsStore
import kotlinx.coroutines.CoroutineScope

private class SettingsSaver(
    private val scope: CoroutineScope,
    private val settingsState: MutableState<PosSettings>,
    private val settingsStore: SettingsStore,
) : Function1<PosSettings, Unit> {
    /**
     * Each call forwards the received settings, with the three captured values, to saveSettings.
     */
    override fun invoke(it: PosSettings): Unit = saveSettings(scope, settingsState, settingsStore, it)
}
