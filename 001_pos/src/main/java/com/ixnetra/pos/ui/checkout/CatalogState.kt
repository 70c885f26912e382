package com.ixnetra.pos.ui.checkout

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.ixnetra.pos.core.api.IxnetraApi
import com.ixnetra.pos.core.model.Product
import com.ixnetra.pos.core.model.ProductsRes
import com.ixnetra.pos.core.model.Venue
import com.ixnetra.pos.core.sync.CatalogCache
import com.ixnetra.pos.core.sync.createCatalogCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Estado del catálogo del venue.
 *
 * Offline-first de marcha atrás: intenta la API y, si falla (o no hay red),
 * sirve el último catálogo cacheado ([CatalogCache]).
 */
class CatalogState(
    private val api: IxnetraApi,
    private val venue: Venue,
    private val token: String,
    private val cache: CatalogCache = createCatalogCache(),
) {
    var products by mutableStateOf<List<Product>>(emptyList()); private set
    var loading by mutableStateOf(false); private set
    var error by mutableStateOf<String?>(null); private set
    var loadedOnce by mutableStateOf(false); private set

    /** true si lo mostrado vino del caché local (no de red fresca). */
    var fromCache by mutableStateOf(false); private set

    suspend fun load() {
        loading = true; error = null
        val res = withContext(Dispatchers.IO) {
            // Any thrown exception becomes a failed ProductsRes, so network errors fall through to
            // the cache path instead of escaping load().
            runCatching { api.products(venue.id, token) }
                .getOrElse { ProductsRes(false, message = it.message ?: "Sin conexión") }
        }
        loading = false
        loadedOnce = true
        if (res.success) {
            products = res.data
            fromCache = false
            // A failed cache write is ignored, since the fresh products are already shown.
            withContext(Dispatchers.IO) { runCatching { cache.save(venue.id, res.data) } }
        } else {
            val cached = withContext(Dispatchers.IO) {
                // A null or failing cache read counts as no cache.
                runCatching { cache.load(venue.id) }.getOrNull() ?: emptyList()
            }
            // With an empty or unreadable cache, products keeps whatever the last successful load
            // set, so older items stay visible beside the error.
            if (cached.isNotEmpty()) {
                products = cached
                fromCache = true
                error = null
            } else {
                error = res.message ?: "No se pudo cargar el catálogo"
            }
        }
    }

    /** Catálogo de la pestaña Citas (servicios y clases salen de los mismos productos): recarga [load]. */
    suspend fun loadCitasCatalog() = load()
}
