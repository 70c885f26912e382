/*
 * Assigns a table to the session's staff member in the session's venue, returning the API's result
 * without unwrapping it.
 */
package com.ixnetra.pos.ui.mesas

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.AssignTableBody
import com.ixnetra.pos.core.model.AssignTableData
import com.ixnetra.pos.core.model.TableInfo
import com.ixnetra.pos.ui.checkout.PaymentSession

/**
 * Covers are passed through unchecked.
 */
internal suspend fun assignTableResult(
    session: PaymentSession,
    table: TableInfo,
    covers: Int,
): ApiResult<AssignTableData> =
    session.api
        .assignTable(session.venue.id, session.token, AssignTableBody(table.id, session.staffId, covers))
