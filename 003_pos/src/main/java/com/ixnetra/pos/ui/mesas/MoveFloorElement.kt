/*
 * Sends a caller-built update body for one floor element through the same endpoint
 * resizeFloorElement uses, scoped to venue and token.
 */
package com.ixnetra.pos.ui.mesas

import com.ixnetra.pos.core.model.FloorElementInfo
import com.ixnetra.pos.core.model.UpdateFloorElementBody
import com.ixnetra.pos.ui.checkout.PaymentSession

internal suspend fun moveFloorElement(
    session: PaymentSession,
    el: FloorElementInfo,
    body: UpdateFloorElementBody,
) = session.api.updateFloorElement(session.venue.id, el.id, session.token, body)
