/*
 * Deletes a floor element via the session's API, scoped to its venue and token.
 */
package com.ixnetra.pos.ui.mesas

import com.ixnetra.pos.core.model.FloorElementInfo
import com.ixnetra.pos.ui.checkout.PaymentSession

internal suspend fun deleteFloorElement(session: PaymentSession, el: FloorElementInfo) =
    session.api.deleteFloorElement(session.venue.id, el.id, session.token)
