package com.ixnetra.pos.ui.checkout

import androidx.compose.runtime.MutableState
import com.ixnetra.pos.core.model.Product
import com.ixnetra.pos.core.model.Venue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Launches the catalog work for a picked product; failures surface as the action error. */
private fun onProductSelected(
    scope: CoroutineScope,
    catalog: CatalogState,
    session: PaymentSession,
    venue: Venue,
    actionError: MutableState<String?>,
    product: Product,
) {
    // This returns before the fetch finishes, and a failure sets actionError later from the
    // coroutine.
    scope.launch {
        catalog.fetchProductWithVariants(product, session.bearerToken, venue, session.prefs)
            .onFailure { err -> actionError.value = err.message ?: "Error al cargar producto" }
    }
}
