package com.ixnetra.pos.ui.shell

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.api.IxnetraApi
import com.ixnetra.pos.core.model.AppVersion
import com.ixnetra.pos.core.model.UpdateCheckRes

// Consulta la versión disponible para el gate forzado de update, enviando el versionCode de esta build.
internal suspend fun fetchUpdateCheck(api: IxnetraApi): ApiResult<UpdateCheckRes> =
    api.checkUpdate(AppVersion.CODE)
