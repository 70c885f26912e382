/*
 * Loads the catalog every time, unlike loadCatalogIfNeeded, which checks state first.
 */
package com.ixnetra.pos.ui.shell

import com.ixnetra.pos.ui.checkout.CatalogState

internal suspend fun loadCatalog(catalog: CatalogState) { catalog.load() }
