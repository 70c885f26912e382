package com.ixnetra.pos.ui.settings

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.api.IxnetraApi
import com.ixnetra.pos.core.model.UpdateCheckRes

/**
 * Passes the fixed argument 70 on every check; callers cannot change it.
 */
internal suspend fun versionCardCheckResult(api: IxnetraApi): ApiResult<UpdateCheckRes> =
    api.checkUpdate(70)
