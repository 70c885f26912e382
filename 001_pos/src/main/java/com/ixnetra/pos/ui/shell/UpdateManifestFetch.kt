package com.ixnetra.pos.ui.shell

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.api.IxnetraApi
import com.ixnetra.pos.core.model.UpdateInfo

// Consulta la versión disponible para el banner de update.
internal suspend fun fetchUpdateManifest(api: IxnetraApi): ApiResult<UpdateInfo> = api.fetchUpdateManifest()
