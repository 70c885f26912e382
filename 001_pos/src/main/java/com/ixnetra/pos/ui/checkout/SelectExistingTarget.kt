package com.ixnetra.pos.ui.checkout

import androidx.compose.runtime.MutableState

/** Resolve the order [id] as the charge target, then clear the busy flag. */
internal suspend fun selectExistingTarget(
    id: String,
    session: PaymentSession,
    actionError: MutableState<String?>,
    chargeExisting: MutableState<ChargeTarget.ExistingOrder?>,
    actionBusy: MutableState<Boolean>,
) {
    chargeExisting.value = toExistingTarget(session, actionError, id)
    // The busy flag drops only after chargeExisting holds the resolved target.
    actionBusy.value = false
}
