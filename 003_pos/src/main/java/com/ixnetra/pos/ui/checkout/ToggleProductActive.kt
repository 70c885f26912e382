/*
 * Turns a product's availability on or off through the API on the IO dispatcher, then reloads the
 * catalog on success or sets a Spanish error message in the shared action error state.
 */
package com.ixnetra.pos.ui.checkout

import androidx.compose.runtime.MutableState
import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.Product
import com.ixnetra.pos.core.model.Venue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Availability toggle: reload on success, action-scoped error on
 *  refusal or lost connection. */
private suspend fun toggleProductActive(
    catalog: CatalogState,
    session: PaymentSession,
    venue: Venue,
    product: Product,
    actionErrorState: MutableState<String?>,
) {
    // The requested flag is `product.active == false`, so an inactive product is sent true, while
    // active or null is sent false.
    val result = withContext(Dispatchers.IO) {
        callSetProductActive(session, venue, product)
    }
    when (result) {
        is ApiResult.Ok -> catalog.load()
        is ApiResult.HttpError -> actionErrorState.value = "No se pudo cambiar la disponibilidad del producto"
        is ApiResult.NetworkError -> actionErrorState.value = "Sin conexión — inténtalo de nuevo"
    }
}
