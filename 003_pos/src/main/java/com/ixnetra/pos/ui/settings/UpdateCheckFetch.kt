package com.ixnetra.pos.ui.settings

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.api.IxnetraApi
import com.ixnetra.pos.core.model.AppVersion
import com.ixnetra.pos.core.model.UpdateCheckRes

/** Backend update check for the update card, sent with this build's version code. */
suspend fun fetchUpdateCheck(api: IxnetraApi): ApiResult<UpdateCheckRes> =
    api.checkUpdate(AppVersion.CODE)
