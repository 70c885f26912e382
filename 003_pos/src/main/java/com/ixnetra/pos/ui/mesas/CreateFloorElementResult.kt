/*
 * Creates a floor element in the session's venue using the session token, handing back the API's
 * result untouched.
 */
package com.ixnetra.pos.ui.mesas

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.CreateFloorElementBody
import com.ixnetra.pos.core.model.FloorElementInfo
import com.ixnetra.pos.ui.checkout.PaymentSession

internal suspend fun createFloorElementResult(
    session: PaymentSession,
    body: CreateFloorElementBody,
): ApiResult<FloorElementInfo> =
    session.api.createFloorElement(session.venue.id, session.token, body)
