package com.ixnetra.pos.ui.reservas

import androidx.compose.runtime.MutableState
import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.AddAttendeeBody
import com.ixnetra.pos.core.model.AddAttendeeRes
import com.ixnetra.pos.core.model.ClassSession
import com.ixnetra.pos.core.model.Customer
import com.ixnetra.pos.ui.checkout.PaymentSession

/**
 * Inscribe al asistente en la clase con el nombre recortado. Si se eligió un
 * cliente se envían también su id, teléfono y correo (los vacíos van como null).
 */
internal suspend fun addAttendee(
    session: PaymentSession,
    cls: ClassSession,
    guestName: String,
    partySize: Int,
    walkIn: Boolean,
    enrollCustomer: MutableState<Customer?>,
): ApiResult<AddAttendeeRes> {
    // Read the chosen customer once, so id, phone and email in the body all come from the same
    // value even if the state changes before the call.
    val ec = enrollCustomer.value
    return session.api.addClassAttendee(
        venueId = session.venue.id,
        sessionId = cls.id,
        token = session.token,
        body = AddAttendeeBody(
            name = guestName.trim(),
            partySize = partySize,
            customerId = ec?.id,
            customerPhone = ec?.phone?.takeIf { it.isNotBlank() },
            customerEmail = ec?.email?.takeIf { it.isNotBlank() },
            walkIn = walkIn,
        ),
    )
}
