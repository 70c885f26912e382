/*
 * Issues the same element-update request as moveFloorElement, passing the caller's body with the
 * session's venue and token.
 */
package com.ixnetra.pos.ui.mesas

import com.ixnetra.pos.core.model.FloorElementInfo
import com.ixnetra.pos.core.model.UpdateFloorElementBody
import com.ixnetra.pos.ui.checkout.PaymentSession

internal suspend fun resizeFloorElement(
    session: PaymentSession,
    el: FloorElementInfo,
    body: UpdateFloorElementBody,
) = session.api.updateFloorElement(session.venue.id, el.id, session.token, body)
