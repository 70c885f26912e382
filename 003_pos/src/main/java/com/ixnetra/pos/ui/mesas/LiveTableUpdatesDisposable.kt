/*
 * Ends a live table update connection when the owning Compose DisposableEffect is disposed.
 */
package com.ixnetra.pos.ui.mesas

import androidx.compose.runtime.DisposableEffectResult
import com.ixnetra.pos.core.sync.LiveTableUpdates

class LiveTableUpdatesDisposable(private val live: LiveTableUpdates) : DisposableEffectResult {
    override fun dispose() { live.disconnect() }
}
