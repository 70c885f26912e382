package com.ixnetra.pos.ui.shell

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.api.IxnetraApi
import com.ixnetra.pos.core.model.AppVersion
import com.ixnetra.pos.core.model.UpdateCheckRes

/**
 * Checada de actualizacion del cliente POS, enviando el versionCode de esta
 * build.
 */
internal suspend fun checkForUpdate(api: IxnetraApi): ApiResult<UpdateCheckRes> =
    api.checkUpdate(AppVersion.CODE)
