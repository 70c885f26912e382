/*
 * Sends a table update through the session's API for its venue and token, keyed by the table's id,
 * returning the raw result.
 */
package com.ixnetra.pos.ui.mesas

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.TableInfo
import com.ixnetra.pos.core.model.UpdateTableBody
import com.ixnetra.pos.ui.checkout.PaymentSession

internal suspend fun updateTableCall(
    session: PaymentSession,
    table: TableInfo,
    body: UpdateTableBody,
): ApiResult<Unit> = session.api.updateTable(session.venue.id, table.id, session.token, body)
