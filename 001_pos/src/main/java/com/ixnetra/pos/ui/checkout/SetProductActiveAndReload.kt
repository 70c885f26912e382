package com.ixnetra.pos.ui.checkout

import androidx.compose.runtime.MutableState
import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.Product
import com.ixnetra.pos.core.model.Venue

/**
 * Toggles the product's availability. The catalog is reloaded only when the toggle succeeded;
 * on failure an error hint is shown instead.
 */
internal suspend fun setProductActiveAndReload(
    catalog: CatalogState,
    session: PaymentSession,
    venue: Venue,
    product: Product,
    actionError: MutableState<String?>
) {
    // The when covers every ApiResult variant, so a new variant must be handled here.
    when (val result = setProductActive(session, venue, product)) {
        is ApiResult.Ok -> reloadCatalog(catalog)
        is ApiResult.HttpError -> {
            actionError.value = "No se pudo cambiar la disponibilidad del producto"
        }
        is ApiResult.NetworkError -> {
            // Network failures get a retry hint; in both error cases the catalog keeps its
            // previous contents.
            actionError.value = "Sin conexión — inténtalo de nuevo"
        }
    }
}
