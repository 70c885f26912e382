package com.ixnetra.pos.ui.shell

import com.ixnetra.pos.ui.checkout.CatalogState

/**
 * Carga el catálogo del venue si aún no se ha cargado ni se está cargando.
 */
suspend fun loadCatalogIfNeeded(catalog: CatalogState) {
    // Both flags must be false: an earlier completed load or one still in progress skips the call.
    if (!catalog.loadedOnce && !catalog.loading) {
        catalog.load()
    }
}
