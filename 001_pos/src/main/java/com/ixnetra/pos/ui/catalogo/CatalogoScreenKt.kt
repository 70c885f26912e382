package com.ixnetra.pos.ui.catalogo

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ixnetra.pos.core.model.MenuCategory
import com.ixnetra.pos.core.model.Product
import com.ixnetra.pos.designsystem.components.PrimaryButton
import com.ixnetra.pos.ui.checkout.CatalogState
import com.ixnetra.pos.ui.checkout.PaymentSession
import kotlinx.coroutines.CoroutineScope

// Callback helpers and the small composables used by the catalog's dialog buttons,
// error text and delete actions.
private fun quickAddCallback(scope: CoroutineScope, productsNotice: MutableState<String?>, quickAddBusy: MutableState<Boolean>, catalog: CatalogState, session: PaymentSession, toast: MutableState<String?>, name: String, priceText: String) { quickAddProduct(scope, productsNotice, quickAddBusy, catalog, session, toast, name, priceText) }

/**
 * Busy and error are cleared before the product is set, so the dialog opened for this product does
 * not show a spinner or error left over from an earlier dialog.
 */
private fun editProductCallback(dialogBusy: MutableState<Boolean>, dialogError: MutableState<String?>, editingProduct: MutableState<Product>, product: Product) {
    setDialogBusy(dialogBusy, false)
    setDialogError(dialogError, null)
    setEditingProduct(editingProduct, product)
}

/**
 * Records the product awaiting delete confirmation; the delete itself runs from
 * deleteProductButton.
 */
private fun selectProductForDelete(confirmDeleteProduct: MutableState<Product>, product: Product) { setConfirmDeleteProduct(confirmDeleteProduct, product) }

/**
 * Same reset as for products: clear busy and error first, then open the category dialog.
 */
private fun editCategoryCallback(dialogBusy: MutableState<Boolean>, dialogError: MutableState<String?>, editingCategory: MutableState<MenuCategory>, cat: MenuCategory) {
    setDialogBusy(dialogBusy, false)
    setDialogError(dialogError, null)
    setEditingCategory(editingCategory, cat)
}

private fun saveCategoryCallback(scope: CoroutineScope, dialogError: MutableState<String?>, dialogBusy: MutableState<Boolean>, editingCategory: MutableState<MenuCategory>, categoriesState: CategoriesState, catalog: CatalogState, session: PaymentSession, creatingCategory: MutableState<Boolean>, toast: MutableState<String?>, name: String, description: String?, color: String?) {
    saveCategory(
        scope,
        dialogError,
        dialogBusy,
        editingCategory,
        categoriesState,
        catalog,
        session,
        creatingCategory,
        toast,
        name,
        description,
        color
    )
}

/**
 * The category comes first here and the state second, the reverse of the other helpers.
 */
private fun confirmDeleteCategoryCallback(cat: MenuCategory, confirmDeleteCategory: MutableState<MenuCategory>) { setConfirmDeleteCategory(confirmDeleteCategory, cat) }

@Composable
private fun deleteCategoryButton(scope: CoroutineScope, session: PaymentSession, categoriesState: CategoriesState, catalog: CatalogState, cat: MenuCategory, dialogError: MutableState<String?>, dialogBusy: MutableState<Boolean>, confirmDeleteCategory: MutableState<MenuCategory>, creatingCategory: MutableState<Boolean>, editingCategory: MutableState<MenuCategory>, toast: MutableState<String?>) {
    // While the delete runs the button is disabled and shows loading, so a second tap cannot start
    // another delete.
    PrimaryButton(
        text = "Eliminar",
        onClick = {
            deleteCategory(
                scope,
                dialogError,
                dialogBusy,
                categoriesState,
                catalog,
                session,
                confirmDeleteCategory,
                creatingCategory,
                editingCategory,
                toast,
                cat
            )
        },
        enabled = !isDialogBusy(dialogBusy),
        loading = isDialogBusy(dialogBusy),
        enabledVisual = true
    )
}

@Composable
private fun categoryErrorText(dialogError: MutableState<String?>) {
    // With no error, no Text is composed and the dialog shows nothing in its place.
    dialogErrorOf(dialogError)?.let { error ->
        Text(
            text = error,
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.bodySmall
        )
    }
}

private fun saveProductCallback(quickAddEnabled: Boolean, scope: CoroutineScope, dialogError: MutableState<String?>, dialogBusy: MutableState<Boolean>, editingProduct: MutableState<Product>, session: PaymentSession, catalog: CatalogState, creatingProduct: MutableState<Boolean>, toast: MutableState<String?>, data: ProductFormData) {
    saveProductForm(
        quickAddEnabled,
        scope,
        dialogError,
        dialogBusy,
        editingProduct,
        session,
        catalog,
        creatingProduct,
        toast,
        data
    )
}

/**
 * Does the same as selectProductForDelete but takes the product first.
 */
private fun requestProductDelete(product: Product, confirmDeleteProduct: MutableState<Product>) {
    setConfirmDeleteProduct(confirmDeleteProduct, product)
}

@Composable
private fun deleteProductButton(scope: CoroutineScope, session: PaymentSession, catalog: CatalogState, product: Product, productsNotice: MutableState<String?>, productDeleteBusy: MutableState<Boolean>, confirmDeleteProduct: MutableState<Product>, creatingProduct: MutableState<Boolean>, editingProduct: MutableState<Product>, toast: MutableState<String?>, dialogError: MutableState<String?>) {
    // The button tracks productDeleteBusy rather than dialogBusy, so product deletes have their
    // own busy flag. Disabled while busy, so repeated taps are ignored.
    PrimaryButton(
        text = "Eliminar",
        onClick = {
            deleteProduct(
                scope,
                productsNotice,
                productDeleteBusy,
                catalog,
                session,
                confirmDeleteProduct,
                creatingProduct,
                editingProduct,
                toast,
                dialogError,
                product
            )
        },
        enabled = !isProductDeleteBusy(productDeleteBusy),
        loading = isProductDeleteBusy(productDeleteBusy),
        enabledVisual = true
    )
}
