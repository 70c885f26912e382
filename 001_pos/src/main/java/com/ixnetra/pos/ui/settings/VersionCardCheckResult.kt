package com.ixnetra.pos.ui.settings

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.api.IxnetraApi
import com.ixnetra.pos.core.model.AppVersion
import com.ixnetra.pos.core.model.UpdateCheckRes

/**
 * Passes this build's [AppVersion.CODE] on every check.
 */
internal suspend fun versionCardCheckResult(api: IxnetraApi): ApiResult<UpdateCheckRes> =
    api.checkUpdate(AppVersion.CODE)
