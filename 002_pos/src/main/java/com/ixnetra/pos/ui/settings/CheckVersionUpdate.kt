package com.ixnetra.pos.ui.settings

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.api.IxnetraApi
import com.ixnetra.pos.core.model.AppVersion
import com.ixnetra.pos.core.model.UpdateCheckRes

/** Pide al backend una versión más nueva que [AppVersion.CODE]. Red → [ApiResult]. */
suspend fun IxnetraApi.checkVersionUpdate(): ApiResult<UpdateCheckRes> =
    checkUpdate(AppVersion.CODE)
