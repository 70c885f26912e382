package com.ixnetra.pos.ui.shell

import com.ixnetra.pos.ui.checkout.CatalogState

/**
 * Loads the catalog the first time it is needed, unless it was already loaded or a load is
 * still in progress.
 */
suspend fun loadCatalogIfNeeded(catalog: CatalogState) {
    // Checking loading prevents starting a second load before the first one finishes.
    if (!catalog.loadedOnce && !catalog.loading) catalog.load()
}
