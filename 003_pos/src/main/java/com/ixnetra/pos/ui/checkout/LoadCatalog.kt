package com.ixnetra.pos.ui.checkout

/** Vuelve a disparar la carga del catálogo. */
private suspend fun loadCatalog(catalog: CatalogState) {
    // Any exception thrown by load reaches the caller uncaught.
    catalog.load()
}
