package com.ixnetra.pos.ui.shell

import com.ixnetra.pos.ui.checkout.CatalogState

/** Loads the catalog unless it was already loaded or is loading right now. */
internal suspend fun loadCatalogIfNeeded(catalog: CatalogState) {
    // Does nothing once a load has completed or while one is running.
    if (!catalog.loadedOnce && !catalog.loading) catalog.load()
}
