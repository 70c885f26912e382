package com.ixnetra.pos.ui.catalogo

import androidx.compose.runtime.MutableState
import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.MenuCategory
import com.ixnetra.pos.core.model.Product
import com.ixnetra.pos.ui.checkout.CatalogState
import com.ixnetra.pos.ui.checkout.PaymentSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private fun setToast(toast: MutableState<String>, message: String) {
    toast.value = message
}

private fun getProductQuery(productQuery: MutableState<String>): String =
    productQuery.value

private fun setProductQuery(productQuery: MutableState<String>, query: String) {
    productQuery.value = query
}

private fun getQuickAddBusy(quickAddBusy: MutableState<Boolean>): Boolean =
    quickAddBusy.value

private fun setQuickAddBusy(quickAddBusy: MutableState<Boolean>, value: Boolean) {
    quickAddBusy.value = value
}

private fun getProductDeleteBusy(productDeleteBusy: MutableState<Boolean>): Boolean =
    productDeleteBusy.value

private fun setProductDeleteBusy(productDeleteBusy: MutableState<Boolean>, value: Boolean) {
    productDeleteBusy.value = value
}

private fun getProductsNotice(productsNotice: MutableState<String>): String =
    productsNotice.value

private fun setProductsNotice(productsNotice: MutableState<String>, notice: String) {
    productsNotice.value = notice
}

private fun getConfirmDeleteProduct(confirmDeleteProduct: MutableState<Product?>): Product? =
    confirmDeleteProduct.value

private fun setConfirmDeleteProduct(confirmDeleteProduct: MutableState<Product?>, product: Product?) {
    confirmDeleteProduct.value = product
}

private fun getCreatingProduct(creatingProduct: MutableState<Boolean>): Boolean =
    creatingProduct.value

private fun setCreatingProduct(creatingProduct: MutableState<Boolean>, value: Boolean) {
    creatingProduct.value = value
}

private fun getEditingProduct(editingProduct: MutableState<Product?>): Product? =
    editingProduct.value

private fun setEditingProduct(editingProduct: MutableState<Product?>, product: Product?) {
    editingProduct.value = product
}

// Creates a new category, or updates the one being edited, then reloads categories and catalog.
private fun saveCategory(
    scope: CoroutineScope,
    dialogError: MutableState<String?>,
    dialogBusy: MutableState<Boolean>,
    editingCategory: MutableState<MenuCategory?>,
    categoriesState: CategoriesState,
    catalog: CatalogState,
    session: PaymentSession,
    creatingCategory: MutableState<Boolean>,
    toast: MutableState<String>,
    name: String,
    description: String,
    color: String,
) {
    // Clear the previous error and mark busy before the request starts, so a stale message never
    // shows beside a new attempt.
    setDialogError(dialogError, null)
    setDialogBusy(dialogBusy, true)
    // Captured before launching so the request and the toast both use the category that was being
    // edited when Save was pressed, even though the Ok branch clears editingCategory.
    val existing = getEditingCategory(editingCategory)
    scope.launch {
        // The request runs on the IO dispatcher; the result is handled back on the scope's own
        // dispatcher, where the UI state is written.
        val res = withContext(Dispatchers.IO) {
            requestSaveCategory(existing, session, name, description, color)
        }
        when (res) {
            is ApiResult.Ok -> {
                // On success both dialog flags are cleared, closing the create or edit dialog, and
                // the lists are reloaded so the saved category appears.
                setCreatingCategory(creatingCategory, false)
                setEditingCategory(editingCategory, null)
                setToast(
                    toast,
                    if (existing != null) "Categoría actualizada" else "Categoría creada",
                )
                categoriesState.loadCategories()
                catalog.load()
                setDialogBusy(dialogBusy, false)
            }
            is ApiResult.HttpError -> {
                // On failure the dialog stays open with the HTTP status shown, and every branch
                // resets busy so the user can retry.
                setDialogError(dialogError, "No se pudo guardar la categoría (${res.code})")
                setDialogBusy(dialogBusy, false)
            }
            is ApiResult.NetworkError -> {
                setDialogError(dialogError, "Sin conexión")
                setDialogBusy(dialogBusy, false)
            }
        }
    }
}

// Deletes the category, closes the category dialogs and reloads categories and catalog.
private fun deleteCategory(
    scope: CoroutineScope,
    dialogError: MutableState<String?>,
    dialogBusy: MutableState<Boolean>,
    categoriesState: CategoriesState,
    catalog: CatalogState,
    session: PaymentSession,
    confirmDeleteCategory: MutableState<MenuCategory?>,
    creatingCategory: MutableState<Boolean>,
    editingCategory: MutableState<MenuCategory?>,
    toast: MutableState<String>,
    category: MenuCategory,
) {
    setDialogError(dialogError, null)
    setDialogBusy(dialogBusy, true)
    scope.launch {
        val res = withContext(Dispatchers.IO) { requestDeleteCategory(session, category) }
        when (res) {
            is ApiResult.Ok -> {
                // The confirm, create and edit states are all cleared because the deleted category
                // must not stay open in any dialog.
                setConfirmDeleteCategory(confirmDeleteCategory, null)
                setCreatingCategory(creatingCategory, false)
                setEditingCategory(editingCategory, null)
                setToast(toast, "Categoría eliminada")
                categoriesState.loadCategories()
                catalog.load()
                setDialogBusy(dialogBusy, false)
            }
            is ApiResult.HttpError -> {
                // On failure the confirm dialog stays open with the HTTP status, so the delete can
                // be retried.
                setDialogError(dialogError, "No se pudo eliminar (${res.code})")
                setDialogBusy(dialogBusy, false)
            }
            is ApiResult.NetworkError -> {
                setDialogError(dialogError, "Sin conexión")
                setDialogBusy(dialogBusy, false)
            }
        }
    }
}
