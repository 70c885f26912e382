package com.ixnetra.pos.ui.shell

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.TableInfo
import com.ixnetra.pos.ui.checkout.PaymentSession

/** Tables of the session's venue. */
suspend fun fetchTables(session: PaymentSession): ApiResult<List<TableInfo>> =
    session.api.listTables(session.venue.id, session.token)
