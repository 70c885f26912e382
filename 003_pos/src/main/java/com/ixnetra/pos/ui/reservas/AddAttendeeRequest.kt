package com.ixnetra.pos.ui.reservas

import androidx.compose.runtime.MutableState
import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.AddAttendeeBody
import com.ixnetra.pos.core.model.AddAttendeeRes
import com.ixnetra.pos.core.model.ClassSession
import com.ixnetra.pos.core.model.Customer
import com.ixnetra.pos.ui.checkout.PaymentSession

// Blank phone or e-mail of the selected customer is sent as null.
internal suspend fun PaymentSession.addAttendeeRequest(
    cls: ClassSession,
    guestName: String,
    partySize: Int,
    walkIn: Boolean,
    enrollCustomer: MutableState<Customer?>,
): ApiResult<AddAttendeeRes> = api.addClassAttendee(
    venue.id, cls.id, token,
    AddAttendeeBody(
        name = guestName.trim(),
        partySize = partySize,
        customerId = enrollCustomer.value?.id,
        customerPhone = enrollCustomer.value?.phone?.takeIf { it.isNotBlank() },
        customerEmail = enrollCustomer.value?.email?.takeIf { it.isNotBlank() },
        walkIn = walkIn,
    )
)
