/*
 * Wraps the catalogue's server calls: each function takes the venue id and token from a
 * PaymentSession, forwards to its api and returns that call's result unchanged. Quick add fills in
 * a product body itself, while saving a category updates the category passed as editing or creates
 * a new one when editing is null.
 */
package com.ixnetra.pos.ui.catalogo

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.CreateCategoryBody
import com.ixnetra.pos.core.model.CreateProductBody
import com.ixnetra.pos.core.model.MenuCategory
import com.ixnetra.pos.core.model.Product
import com.ixnetra.pos.core.model.UpdateCategoryBody
import com.ixnetra.pos.ui.checkout.PaymentSession
import com.ixnetra.pos.ui.shell.categoryOf

// ── Suspend API calls ─────────────────────────────────────────────────────────

internal suspend fun requestDeleteCategory(session: PaymentSession, category: MenuCategory) =
    session.api.deleteCategory(session.venue.id, category.id, session.token)

internal suspend fun deleteProductRequest(session: PaymentSession, product: Product) =
    session.api.deleteProduct(session.venue.id, product.id, session.token)

/** Registra producto con SKU y tipo auto-generados. */
internal suspend fun quickAddProductRequest(
    session: PaymentSession,
    name: String,
    price: Double,
): ApiResult<Product> {
    // Uses the default Random, so each quick add sends a fresh 8-character uppercase
    // letter-and-digit SKU.
    val sku = autoSku()
    // The type follows the venue's industry, e.g. a FOOD venue yields "FOOD_AND_BEV" through
    // defaultProductType.
    val type = defaultProductType(categoryOf(session.venue))
    // The quick-added product has no category, a fixed 0.16 tax rate and inventory tracking off.
    return session.api.createProduct(
        session.venue.id,
        CreateProductBody(
            name = name,
            price = price,
            sku = sku,
            categoryId = null,
            type = type,
            taxRate = 0.16,
            trackInventory = false,
        ),
        session.token,
    )
}

internal suspend fun requestSaveCategory(
    editing: MenuCategory?,
    session: PaymentSession,
    name: String,
    description: String?,
    color: String?,
): ApiResult<*> = if (editing != null) {
    session.api.updateCategory(
        session.venue.id, editing.id, UpdateCategoryBody(name, description, color), session.token,
    )
} else {
    session.api.createCategory(
        session.venue.id, CreateCategoryBody(name, description, color), session.token,
    )
}
