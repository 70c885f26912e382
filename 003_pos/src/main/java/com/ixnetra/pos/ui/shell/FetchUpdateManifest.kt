package com.ixnetra.pos.ui.shell

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.api.IxnetraApi
import com.ixnetra.pos.core.model.UpdateInfo

/** Lee el manifiesto de actualizacion. */
internal suspend fun fetchUpdateManifest(api: IxnetraApi): ApiResult<UpdateInfo> =
    api.fetchUpdateManifest()
