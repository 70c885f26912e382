package com.ixnetra.pos.ui.shell

import com.ixnetra.pos.core.api.IxnetraApi
import com.ixnetra.pos.core.model.AppVersion

/**
 * Asks the backend whether a newer POS version is available, reporting this build's version code.
 */
internal suspend fun checkForUpdate(api: IxnetraApi) = api.checkUpdate(AppVersion.CODE)
