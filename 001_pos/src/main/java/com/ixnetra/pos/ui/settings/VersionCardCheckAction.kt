package com.ixnetra.pos.ui.settings

import androidx.compose.runtime.MutableState
import com.ixnetra.pos.core.api.IxnetraApi
import com.ixnetra.pos.core.model.UpdateInfo
import kotlinx.coroutines.CoroutineScope

/** Lanza la comprobación de actualizaciones con el estado de la tarjeta de versión. */
internal class VersionCardCheckAction(
    val scope: CoroutineScope,
    val checking: MutableState<Boolean>,
    val message: MutableState<String?>,
    val api: IxnetraApi,
    val available: MutableState<UpdateInfo?>,
) : () -> Unit {
    /**
     * Implementing () -> Unit lets this object stand in for a lambda; each call forwards all the
     * card state unchanged.
     */
    override fun invoke() {
        versionCardCheck(scope, checking, message, api, available)
    }
}
