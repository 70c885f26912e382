/*
 * Sends an update for one floor element to the session's API, using the session's venue id and
 * token, and returns the API result as is.
 */
package com.ixnetra.pos.ui.mesas

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.FloorElementInfo
import com.ixnetra.pos.core.model.UpdateFloorElementBody
import com.ixnetra.pos.ui.checkout.PaymentSession

internal suspend fun updateFloorElementCall(
    session: PaymentSession,
    el: FloorElementInfo,
    body: UpdateFloorElementBody,
): ApiResult<Unit> = session.api.updateFloorElement(session.venue.id, el.id, session.token, body)
