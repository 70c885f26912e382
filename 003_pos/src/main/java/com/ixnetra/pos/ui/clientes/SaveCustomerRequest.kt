/*
 * Sends a customer create or update request built from form data, choosing update when an existing
 * customer is given and create otherwise. Blank text fields become null before sending, while
 * gender, group, tags and consent pass through unchanged, and the call's ApiResult goes back to
 * the caller.
 */
package com.ixnetra.pos.ui.clientes

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.CreateCustomerBody
import com.ixnetra.pos.core.model.CrmCustomer
import com.ixnetra.pos.core.model.UpdateCustomerBody
import com.ixnetra.pos.ui.checkout.PaymentSession

/** Crea o actualiza el cliente en el backend. Envia null para campos vacios. */
suspend fun saveCustomerRequest(
    target: CrmCustomer?,
    session: PaymentSession,
    data: CustomerFormData,
): ApiResult<Any> {
    // Gives null for empty or whitespace-only input: "  " becomes null, while " Ana" is kept as
    // is, untrimmed.
    fun s(v: String) = v.takeIf { it.isNotBlank() }
    // A non-null target means an update, addressed by that customer's id.
    return if (target != null) {
        session.api.updateCustomer(
            session.venue.id,
            target.id,
            UpdateCustomerBody(
                firstName = s(data.firstName),
                lastName = s(data.lastName),
                phone = s(data.phone),
                email = s(data.email),
                birthDate = s(data.birthDate),
                gender = data.gender,
                customerGroupId = data.customerGroupId,
                notes = s(data.notes),
                tags = data.tags,
                marketingConsent = data.marketingConsent,
                active = data.active,
            ),
            session.token,
        )
    } else {
        // The create body carries no active field, unlike the update body.
        session.api.createCustomer(
            session.venue.id,
            CreateCustomerBody(
                firstName = s(data.firstName),
                lastName = s(data.lastName),
                phone = s(data.phone),
                email = s(data.email),
                birthDate = s(data.birthDate),
                gender = data.gender,
                customerGroupId = data.customerGroupId,
                notes = s(data.notes),
                tags = data.tags,
                marketingConsent = data.marketingConsent,
            ),
            session.token,
        )
    }
}
