package com.ixnetra.pos.ui.catalogo

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.CreateProductBody
import com.ixnetra.pos.core.model.Product
import com.ixnetra.pos.core.model.UpdateProductBody
import com.ixnetra.pos.ui.checkout.CatalogState
import com.ixnetra.pos.ui.checkout.PaymentSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Construye el `UpdateProductBody` (PUT) a partir del form.
 * Campos de clase/servicio y de inventario se omiten (null) según el tipo/tracking.
 */
fun ProductFormData.toUpdateProductBody(cost: Double?, fallbackSku: String?): UpdateProductBody {
    // Throws IllegalArgumentException on a blank categoryId. The create path reaches this only
    // when needsPut is true.
    require(categoryId.isNotBlank()) { "categoryId no puede estar vacío (todo producto necesita categoría)" }
    val isServiceOrClass = type == "APPOINTMENTS_SERVICE" || type == "CLASS"
    return UpdateProductBody(
        name = name, description = description, type = type, sku = sku ?: fallbackSku ?: autoSku(), gtin = gtin,
        price = parseMoney(priceText) ?: 0.0, cost = cost, taxRate = taxRate, active = active,
        trackInventory = trackInventory, categoryId = categoryId,
        // Duración sólo en APPOINTMENTS_SERVICE/CLASS.
        durationMinutes = if (isServiceOrClass) durationMinutes else null,
        // inventoryMethod sólo si tracking activo.
        inventoryMethod = if (trackInventory) inventoryMethod else null,
        // soldByWeight → KILOGRAM; si no, unidad sólo si tracking activo.
        unit = if (soldByWeight) "KILOGRAM" else if (trackInventory) unit else null,
        soldByWeight = soldByWeight
    )
}

/** Guarda el producto (crea/edita) y refresca el catálogo. Hace IO. */
internal suspend fun saveProduct(
    session: PaymentSession,
    catalog: CatalogState,
    data: ProductFormData,
    editing: Product?,
    onError: (String) -> Unit,
    onClose: () -> Unit,
    onToast: (String) -> Unit
) {
    // Parsed once and used both to decide the follow-up PUT and as the PUT's cost.
    val cost = parseMoney(data.costText)   // null si el costo está vacío o no es válido
    if (editing == null) {
        // CREAR (POST) — nombre + precio + sku + gtin + categoría + tipo + descripción + impuesto + inventario +
        // campos de CLASS (duración/cupo) + venta-por-peso. Si hace falta, un PUT inmediato guarda el resto.
        val created = withContext(Dispatchers.IO) {
            session.api.createProduct(
                session.venue.id,
                CreateProductBody(
                    name = data.name, price = parseMoney(data.priceText) ?: 0.0,
                    sku = data.sku, gtin = data.gtin, categoryId = data.categoryId.ifBlank { null },
                    type = data.type, description = data.description, taxRate = data.taxRate,
                    trackInventory = data.trackInventory, durationMinutes = data.durationMinutes,
                    maxParticipants = data.maxParticipants, soldByWeight = data.soldByWeight
                ),
                session.token
            )
        }
        // Error branches return before catalog.load(), so the catalog is refreshed only after a
        // successful save.
        val product = when (created) {
            is ApiResult.Ok -> created.value
            is ApiResult.HttpError -> { onError("No se pudo crear el artículo (${created.code})"); return }
            is ApiResult.NetworkError -> { onError("Sin conexión"); return }
        }
        // PUT de seguimiento si es venta por peso o si hay campos que el POST no cubre
        // (activo/costo/tracking/inventario/unidad).
        val needsPut = data.soldByWeight ||
            needsFollowUpPut(cost, data.active, data.trackInventory, data.inventoryMethod, data.unit)
        if (needsPut) {
            val followUp = withContext(Dispatchers.IO) {
                // Passes the SKU the server returned as the fallback, so a null form SKU keeps it
                // instead of producing a new autoSku().
                session.api.updateProduct(session.venue.id, product.id,
                    data.toUpdateProductBody(cost, product.sku), session.token)
            }
            // The product already exists at this point, so the form closes whatever the PUT
            // returns; a failed PUT only changes the toast.
            onClose()
            when (followUp) {
                is ApiResult.Ok -> onToast("Artículo creado")
                else -> onToast("Artículo creado — algunos campos no se guardaron, edítalo para reintentar")
            }
        } else {
            onClose(); onToast("Artículo creado")
        }
    } else {
        // EDITAR (PUT sobre el producto) con los datos del form.
        val updated = withContext(Dispatchers.IO) {
            // editing.sku keeps the stored SKU when the form leaves it null.
            session.api.updateProduct(session.venue.id, editing.id,
                data.toUpdateProductBody(cost, editing.sku), session.token)
        }
        // On error the form stays open (no onClose), so the user can retry with the same data.
        when (updated) {
            is ApiResult.Ok -> Unit
            is ApiResult.HttpError -> { onError("No se pudo guardar el artículo (${updated.code})"); return }
            is ApiResult.NetworkError -> { onError("Sin conexión"); return }
        }
        onClose(); onToast("Artículo actualizado")
    }
    // Reached only on success paths, after onClose and the toast.
    catalog.load()
}
