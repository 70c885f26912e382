package com.ixnetra.pos.ui.catalogo

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.CreateProductBody
import com.ixnetra.pos.core.model.Product
import com.ixnetra.pos.ui.checkout.PaymentSession
import com.ixnetra.pos.ui.shell.categoryOf

/**
 * Crea un producto con datos minimos (nombre, precio, SKU autogenerado).
 * No activa inventario (trackInventory = false) ni asigna categoria.
 */
suspend fun createQuickProduct(session: PaymentSession, name: String, price: Double): ApiResult<Product> =
    session.api
        .createProduct(
            venueId = session.venue.id,
            body = CreateProductBody(
                name = name,
                price = price,
                sku = autoSku(),
                categoryId = null,
                type = defaultProductType(categoryOf(session.venue)),
                taxRate = 0.16,
                trackInventory = false,
            ),
            token = session.token,
        )
