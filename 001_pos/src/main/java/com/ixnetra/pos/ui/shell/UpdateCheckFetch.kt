package com.ixnetra.pos.ui.shell

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.api.IxnetraApi
import com.ixnetra.pos.core.model.UpdateCheckRes

// Consulta la versión disponible para el gate forzado de update, enviando el versionCode actual (70).
internal suspend fun fetchUpdateCheck(api: IxnetraApi): ApiResult<UpdateCheckRes> =
    api.checkUpdate(70)
