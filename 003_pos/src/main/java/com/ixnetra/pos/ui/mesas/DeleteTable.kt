/*
 * Deletes a table via the session's API, scoped to its venue and token.
 */
package com.ixnetra.pos.ui.mesas

import com.ixnetra.pos.core.model.TableInfo
import com.ixnetra.pos.ui.checkout.PaymentSession

internal suspend fun deleteTable(session: PaymentSession, table: TableInfo) =
    session.api.deleteTable(session.venue.id, table.id, session.token)
