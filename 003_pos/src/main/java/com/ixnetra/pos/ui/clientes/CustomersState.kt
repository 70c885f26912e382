/*
 * Holds Compose-observable customer list, single-customer detail and segmentation groups for one
 * venue and token. Each suspend loader runs its API call on the IO dispatcher and writes the
 * result back on the caller's context. search and loadDetail share the error field, so the last
 * one to finish sets the message.
 */
package com.ixnetra.pos.ui.clientes

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.api.IxnetraApi
import com.ixnetra.pos.core.model.CrmCustomer
import com.ixnetra.pos.core.model.CrmCustomerGroup
import com.ixnetra.pos.core.model.CustomerDetail
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Estado de clientes: lista, detalle y grupos de segmentación, cargados
 * en background desde la API.
 */
class CustomersState internal constructor(
    private val api: IxnetraApi,
    private val venueId: String,
    private val token: String,
) {
    // ── Lista ──
    var customers by mutableStateOf<List<CrmCustomer>>(emptyList())
        private set
    var loading by mutableStateOf(false)
        private set
    var error by mutableStateOf<String?>(null)
        private set

    // ── Detalle ──
    var detail by mutableStateOf<CustomerDetail?>(null)
        private set
    var detailLoading by mutableStateOf(false)
        private set

    // ── Grupos de segmentación (filtro de la lista) ──
    var groups by mutableStateOf<List<CrmCustomerGroup>>(emptyList())
        private set

    /**
     * Bumped by every search call; a response is applied only if its number is still the latest,
     * so slower earlier responses cannot overwrite newer results.
     */
    private var searchSeq = 0

    /** Busca en la lista. Query vacía = sin filtro. */
    suspend fun search(query: String) {
        val seq = ++searchSeq
        loading = true
        error = null
        val res = withContext(Dispatchers.IO) {
            // A blank query such as "  " is sent as null, meaning no filter.
            api.listCustomers(venueId, token, query.ifBlank { null })
        }
        // A newer search started meanwhile; its result takes precedence.
        if (seq != searchSeq) return
        // Only the latest search clears loading, so a discarded response leaves it set until the
        // pending search returns.
        loading = false
        when (res) {
            is ApiResult.Ok -> customers = res.value
            is ApiResult.HttpError -> error = "No se pudieron cargar los clientes (${res.code})"
            is ApiResult.NetworkError -> error = "Sin conexión"
        }
    }

    suspend fun loadDetail(id: String) {
        detailLoading = true
        val res = withContext(Dispatchers.IO) { api.customerDetail(venueId, id, token) }
        detailLoading = false
        when (res) {
            is ApiResult.Ok -> {
                detail = res.value
                // An Ok holding null counts as not found; any non-null result clears an earlier
                // error.
                error = if (res.value == null) "No se encontró el cliente" else null
            }
            is ApiResult.HttpError -> {
                detail = null
                error = "No se pudo cargar el cliente (${res.code})"
            }
            is ApiResult.NetworkError -> {
                detail = null
                error = "Sin conexión"
            }
        }
    }

    suspend fun loadGroups() {
        val res = withContext(Dispatchers.IO) { api.customerGroups(venueId, token) }
        // Failures are ignored, keeping the previous groups and leaving error untouched.
        if (res is ApiResult.Ok) groups = res.value
    }
}
