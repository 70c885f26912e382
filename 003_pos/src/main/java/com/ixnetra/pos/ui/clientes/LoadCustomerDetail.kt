package com.ixnetra.pos.ui.clientes

import com.ixnetra.pos.core.model.CrmCustomer

/**
 * Carga el detalle del cliente seleccionado.
 */
suspend fun loadCustomerDetail(state: CustomersState, customer: CrmCustomer) {
    // Only the id is passed; the other fields of customer go unused here.
    state.loadDetail(customer.id)
}
