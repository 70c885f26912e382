package com.ixnetra.pos.ui.clientes

import com.ixnetra.pos.core.model.CrmCustomer
import com.ixnetra.pos.ui.checkout.PaymentSession

/** Elimina el cliente en el backend. */
suspend fun deleteCustomerRequest(session: PaymentSession, customer: CrmCustomer) =
    session.api.deleteCustomer(session.venue.id, customer.id, session.token)
