package com.ixnetra.pos.ui.checkout

/**
 * Reloads the product list. Thin wrapper over [CatalogState.load].
 */
internal suspend fun reloadCatalog(catalog: CatalogState) {
    // Nothing is caught here, so any error from load reaches the caller.
    catalog.load()
}
