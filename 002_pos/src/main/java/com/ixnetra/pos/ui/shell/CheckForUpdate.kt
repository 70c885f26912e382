package com.ixnetra.pos.ui.shell

import com.ixnetra.pos.core.api.IxnetraApi

/**
 * Asks the backend whether a newer POS version is available, reporting version code 22.
 */
internal suspend fun checkForUpdate(api: IxnetraApi) = api.checkUpdate(22)
