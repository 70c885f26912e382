/*
 * Creates a table in the session's venue with the session token, sending the caller's body as is
 * and returning the ApiResult unchanged.
 */
package com.ixnetra.pos.ui.mesas

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.CreateTableBody
import com.ixnetra.pos.core.model.TableInfo
import com.ixnetra.pos.ui.checkout.PaymentSession

internal suspend fun createTableResult(
    session: PaymentSession,
    body: CreateTableBody,
): ApiResult<TableInfo> = session.api.createTable(session.venue.id, session.token, body)
