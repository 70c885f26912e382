package com.ixnetra.pos.ui.catalogo

import androidx.compose.runtime.MutableState
import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.Product
import com.ixnetra.pos.ui.checkout.CatalogState
import com.ixnetra.pos.ui.checkout.PaymentSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private fun quickAddProduct(
    scope: CoroutineScope,
    productsNotice: MutableState<String?>,
    quickAddBusy: MutableState<Boolean>,
    catalog: CatalogState,
    session: PaymentSession,
    toast: MutableState<String>,
    name: String,
    priceText: String,
) {
    // Clears the last attempt's notice so an old error isn't shown during the new request.
    productsNotice.setProductsNotice(null)
    quickAddBusy.setQuickAddBusy(true)
    scope.launch {
        // An unparseable price is not rejected here. It falls back to 0.0, so quick add then
        // creates the item at zero.
        val price = parseMoney(priceText) ?: 0.0
        when (val res = withContext(Dispatchers.IO) { session.quickAddResult(name, price) }) {
            is ApiResult.Ok -> {
                toast.setToast("Artículo creado")
                catalog.load()
            }
            is ApiResult.HttpError ->
                productsNotice.setProductsNotice("No se pudo crear el artículo (${res.code})")
            is ApiResult.NetworkError ->
                productsNotice.setProductsNotice("Sin conexión")
        }
        // Cleared after every result branch, so a failed add leaves the button usable again.
        quickAddBusy.setQuickAddBusy(false)
    }

}

private fun deleteProduct(
    scope: CoroutineScope,
    productsNotice: MutableState<String?>,
    productDeleteBusy: MutableState<Boolean>,
    catalog: CatalogState,
    session: PaymentSession,
    confirmDeleteProduct: MutableState<Product?>,
    creatingProduct: MutableState<Boolean>,
    editingProduct: MutableState<Product?>,
    toast: MutableState<String>,
    dialogError: MutableState<String?>,
    product: Product,
) {
    productsNotice.setProductsNotice(null)
    productDeleteBusy.setProductDeleteBusy(true)
    scope.launch {
        val res = withContext(Dispatchers.IO) { session.deleteProductResult(product) }
        // The confirm dialog closes once the request returns, whatever the outcome, so failures
        // are shown in the form dialog or the list notice instead.
        confirmDeleteProduct.setConfirmDeleteProduct(null)
        when (res) {
            is ApiResult.Ok -> {
                // On success the deleted product can no longer be edited, so both the create and
                // edit dialogs are closed.
                creatingProduct.setCreatingProduct(false)
                editingProduct.setEditingProduct(null)
                toast.setToast("Artículo eliminado")
                catalog.load()
            }
            is ApiResult.HttpError -> {
                val msg = "No se pudo eliminar (${res.code})"
                // Dialog open → enseña el banner in-dialog; sin dialog → aviso de la lista.
                if (creatingProduct.isCreatingProduct() || editingProduct.currentEditingProduct() != null) {
                    dialogError.setDialogError(msg)
                } else productsNotice.setProductsNotice(msg)
            }
            is ApiResult.NetworkError -> {
                val msg = "Sin conexión"
                if (creatingProduct.isCreatingProduct() || editingProduct.currentEditingProduct() != null) {
                    dialogError.setDialogError(msg)
                } else productsNotice.setProductsNotice(msg)
            }
        }
        productDeleteBusy.setProductDeleteBusy(false)
    }

}

private fun saveProductForm(
    quickAddEnabled: Boolean,
    scope: CoroutineScope,
    dialogError: MutableState<String?>,
    dialogBusy: MutableState<Boolean>,
    editingProduct: MutableState<Product?>,
    session: PaymentSession,
    catalog: CatalogState,
    creatingProduct: MutableState<Boolean>,
    toast: MutableState<String>,
    data: ProductFormData,
) {
    // Validación local (nombre/precio) → banner inline, sin request.
    val validationError = validateProductForm(data.name, data.priceText, quickAddEnabled)
    // Invalid input returns before the busy flag is set, so no request is sent and the dialog
    // stays usable.
    if (validationError != null) {
        dialogError.setDialogError(validationError)
        return
    }
    dialogError.setDialogError(null)
    dialogBusy.setDialogBusy(true)
    // Captured before launch, so the save targets the product that was open when the user tapped
    // save, even if the edit state changes while the request runs.
    val editing = editingProduct.currentEditingProduct()
    scope.launch {
        saveProduct(
            session = session,
            catalog = catalog,
            data = data,
            editing = editing,
            onError = { dialogError.setDialogError(it) },
            onSuccess = {
                creatingProduct.setCreatingProduct(false)
                editingProduct.setEditingProduct(null)
            },
            onToast = { toast.setToast(it) },
        )
        dialogBusy.setDialogBusy(false)
    }

}

private fun onSectionSelected(section: CatalogoSection, sectionState: MutableState<CatalogoSection>) {
        sectionState.setSection(section)

}

private fun onProductQueryChanged(productQuery: MutableState<String>, query: String) {
        productQuery.setProductQuery(query)

}
