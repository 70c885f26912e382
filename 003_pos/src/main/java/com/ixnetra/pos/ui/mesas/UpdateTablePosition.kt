/*
 * Sends a table's new position, wrapping nx and ny in an update body, scoped to the session's
 * venue and token.
 */
package com.ixnetra.pos.ui.mesas

import com.ixnetra.pos.core.model.TableInfo
import com.ixnetra.pos.core.model.UpdateTablePositionBody
import com.ixnetra.pos.ui.checkout.PaymentSession

internal suspend fun updateTablePosition(
    session: PaymentSession,
    table: TableInfo,
    nx: Double,
    ny: Double,
) = session.api.updateTablePosition(
    session.venue.id,
    table.id,
    session.token,
    UpdateTablePositionBody(nx, ny),
)
