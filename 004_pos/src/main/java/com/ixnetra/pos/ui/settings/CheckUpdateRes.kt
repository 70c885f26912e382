package com.ixnetra.pos.ui.settings

import com.ixnetra.pos.core.api.IxnetraApi
import com.ixnetra.pos.core.model.AppVersion

/** Query the server for an update, passing the currently-running [AppVersion.CODE]. */
suspend fun checkUpdateRes(api: IxnetraApi) = api.checkUpdate(AppVersion.CODE)
