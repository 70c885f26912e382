/*
 * Renders the catalog management screen: a left sidebar with one row per CatalogoSection and a
 * right pane that shows products, categories or promotions for the chosen section, with form
 * modals, delete confirmations and a success toast drawn over them. CatalogoScreen remembers every
 * piece of UI state as a MutableState and passes the holders themselves to private top-level
 * helpers, which write to them from coroutines on the screen's scope. Saves and deletes share one
 * flow: clear the error, set a busy flag, run the request on Dispatchers.IO, then close dialogs,
 * show a toast and reload on success, or set an error message on failure. The category form,
 * category delete dialog and product form all share dialogBusy and dialogError, so each opener
 * resets both before showing its dialog.
 */
package com.ixnetra.pos.ui.catalogo

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.MenuCategory
import com.ixnetra.pos.core.model.Product
import com.ixnetra.pos.designsystem.components.IxnetraDialog
import com.ixnetra.pos.designsystem.components.IxnetraSuccessToast
import com.ixnetra.pos.designsystem.components.PrimaryButton
import com.ixnetra.pos.designsystem.theme.IxnetraTheme
import com.ixnetra.pos.designsystem.theme.nitidoCanvas
import com.ixnetra.pos.designsystem.theme.nitidoElevated
import com.ixnetra.pos.ui.checkout.CatalogState
import com.ixnetra.pos.ui.checkout.PaymentSession
import com.ixnetra.pos.ui.shell.categoryOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun CatalogoScreen(catalog: CatalogState, session: PaymentSession) {
  // Held as a MutableState, not only through the delegate, so onSectionSelected can write it from
  // a click lambda; the screen starts on PRODUCTOS.
  val sectionState = remember { mutableStateOf(CatalogoSection.PRODUCTOS) }
  val section by sectionState

  // Keyed on the venue id, so a venue change builds a fresh CategoriesState and categories from
  // the previous venue are not reused.
  val categoriesState = remember(session.venue.id) {
    CategoriesState(session.api, session.venue.id, session.token)
  }
  // Runs on first composition and again whenever the venue id changes, and is cancelled and
  // restarted on such a change.
  LaunchedEffect(session.venue.id) { categoriesState.loadCategories() }

  // The category form is shown when creatingCategory is true (new) or editingCategory is non-null
  // (edit); confirmDeleteCategory non-null stacks the delete confirmation on top.
  val creatingCategoryState = remember { mutableStateOf(false) }
  var creatingCategory by creatingCategoryState
  val editingCategoryState = remember { mutableStateOf<MenuCategory?>(null) }
  var editingCategory by editingCategoryState
  val confirmDeleteCategoryState = remember { mutableStateOf<MenuCategory?>(null) }
  var confirmDeleteCategory by confirmDeleteCategoryState
  // Shared by the category form, the category delete dialog and the product form; only one of them
  // is expected to be busy at a time.
  val dialogBusyState = remember { mutableStateOf(false) }
  var dialogBusy by dialogBusyState
  val dialogErrorState = remember { mutableStateOf<String?>(null) }
  var dialogError by dialogErrorState
  // Any non-null message makes the success toast appear; dismissing the toast sets it back to
  // null.
  val toastState = remember { mutableStateOf<String?>(null) }
  var toastMessage by toastState
  // Coroutines started by the helpers below run on this scope and are cancelled when the screen
  // leaves composition.
  val scope = rememberCoroutineScope()

  // Loads the catalog only if it has never loaded and is not loading now, so once loadedOnce is
  // true a later venue change does not reload it here.
  LaunchedEffect(session.venue.id) {
    if (!catalog.loadedOnce && !catalog.loading) catalog.load()
  }

  // Rebuilt per venue like CategoriesState; PromocionesEffects gets the current section so
  // promotion work can react to it.
  val promos = remember(session.venue.id) { PromocionesState(session.api, session, scope) }
  PromocionesEffects(section, session, promos)

  val productQueryState = remember { mutableStateOf("") }
  var productQuery by productQueryState
  // Separate from dialogBusy because quick add runs from the list pane, not from a dialog.
  val quickAddBusyState = remember { mutableStateOf(false) }
  var quickAddBusy by quickAddBusyState
  // Drives only the product delete confirmation: its button state and whether it can be dismissed.
  val productDeleteBusyState = remember { mutableStateOf(false) }
  var productDeleteBusy by productDeleteBusyState
  // List-level error text for quick add and for product deletes that fail while no product form is
  // open.
  val productsNoticeState = remember { mutableStateOf<String?>(null) }
  var productsNotice by productsNoticeState
  val confirmDeleteProductState = remember { mutableStateOf<Product?>(null) }
  var confirmDeleteProduct by confirmDeleteProductState
  val creatingProductState = remember { mutableStateOf(false) }
  var creatingProduct by creatingProductState
  val editingProductState = remember { mutableStateOf<Product?>(null) }
  var editingProduct by editingProductState
  // Counts a category as usable unless active is exactly false, so a null active counts. Example:
  // active values [null, false] give true; [false] or no categories give false. The same flag
  // gates quick add and is passed to product form validation.
  val quickAddEnabled = categoriesState.categories.any { it.active != false }

  Box(Modifier.fillMaxSize()) {
    Row(Modifier.fillMaxSize()) {
      // Fixed 240dp sidebar; the content pane takes the remaining width.
      Column(
        Modifier
          .width(240.dp)
          .fillMaxHeight()
          .background(nitidoCanvas(MaterialTheme.colorScheme)),
      ) {
        Column(
          Modifier
            .fillMaxWidth()
            .padding(horizontal = IxnetraTheme.spacing.xl, vertical = IxnetraTheme.spacing.xl),
        ) {
          Text(
            "Catálogo",
            style = MaterialTheme.typography.headlineSmall,
            color = MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.Bold,
          )
          Spacer(Modifier.height(IxnetraTheme.spacing.xxs))
          Text(
            "Productos, categorías y promociones",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
          )
        }
        // The section list scrolls on its own so short screens still reach every entry.
        Column(
          Modifier
            .verticalScroll(rememberScrollState())
            .padding(horizontal = IxnetraTheme.spacing.sm),
          verticalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.xxs),
        ) {
          // locked is true only when the section has a feature code and the plan requires an
          // upgrade for it; a null code gives null == true, which is false. The badge uses the
          // plan's tier label, or "Pro" when none is returned. onClick still selects a locked
          // section; here the badge is the only difference.
          CatalogoSection.entries.forEach { s ->
            val locked = s.featureCode?.let { session.plan.requiresUpgrade(it) } == true
            CatalogoSectionRow(
              section = s,
              isSelected = s == section,
              onClick = { onSectionSelected(s, sectionState) },
              proBadgeLabel = if (locked) (session.plan.requiredTierLabel(s.featureCode ?: "") ?: "Pro") else null,
            )
          }
        }
      }

      VerticalDivider(color = MaterialTheme.colorScheme.outlineVariant)

      // weight(1f) gives this pane all width left after the sidebar and divider.
      Box(Modifier.weight(1f).fillMaxHeight()) {
        when (section) {
          // onAdd clears the shared dialog error and busy flags before opening the create form, so
          // state left from another dialog is not shown.
          CatalogoSection.PRODUCTOS -> ProductListPane(
            products = catalog.products,
            query = productQuery,
            onQueryChange = { onProductQueryChanged(productQueryState, it) },
            loading = catalog.loading,
            notice = productsNotice,
            quickAddEnabled = quickAddEnabled,
            quickAddBusy = quickAddBusy,
            onQuickAdd = { name, priceText ->
              // The price is typed in pesos; quickAddProduct parses it.
              quickAddCallback(scope, productsNoticeState, quickAddBusyState, catalog, session, toastState, name, priceText)
            },
            onAdd = {
              dialogError = null
              dialogBusy = false
              creatingProduct = true
            },
            onEdit = { product -> editProductCallback(dialogBusyState, dialogErrorState, editingProductState, product) },
            onDelete = { product -> selectProductForDelete(confirmDeleteProductState, product) },
          )
          // The category list exposes no delete; deletion is reached from the edit form's
          // onDelete, which opens the confirmation.
          CatalogoSection.CATEGORIAS -> CategoryListPane(
            categories = categoriesState.categories,
            loading = categoriesState.loading,
            error = categoriesState.error,
            onAdd = {
              dialogError = null
              dialogBusy = false
              creatingCategory = true
            },
            onEdit = { category -> editCategoryCallback(dialogBusyState, dialogErrorState, editingCategoryState, category) },
          )
          // Both promotion sections share one content composable, which receives the section to
          // tell them apart.
          CatalogoSection.DESCUENTOS, CatalogoSection.CUPONES -> PromocionesSectionContent(section, promos, session)
        }
      }
    }

    // existing = null means create mode; otherwise the form edits that category.
    if (creatingCategory || editingCategory != null) {
      CategoryFormModal(
        existing = editingCategory,
        busy = dialogBusy,
        error = dialogError,
        onSave = { name, description, color ->
          saveCategoryCallback(
            scope, dialogErrorState, dialogBusyState, editingCategoryState, categoriesState, catalog, session,
            creatingCategoryState, toastState, name, description, color,
          )
        },
        onDelete = editingCategory?.let { current -> { confirmDeleteCategoryCallback(current, confirmDeleteCategoryState) } },
        onDismiss = {
          if (confirmDeleteCategory != null) {
            // While the delete confirmation is open, dismissing closes only the confirmation and
            // leaves the category form in place; a second dismiss closes the form.
            confirmDeleteCategory = null
          } else {
            creatingCategory = false
            editingCategory = null
          }
        },
      )
    }

    // Copied to a local so the delegated property can be smart-cast to non-null inside the block.
    val deleteCategory = confirmDeleteCategory
    if (deleteCategory != null) {
      // Dismissal is blocked while dialogBusy is true so the dialog cannot close mid-request; HTTP
      // and network errors appear in its content through categoryErrorText.
      IxnetraDialog(
        title = "Eliminar categoría",
        onDismiss = { confirmDeleteCategory = null },
        subtitle = buildString {
          // Wraps the category name in quotes, e.g. Bebidas becomes "Bebidas" followed by the
          // notice text.
          append("\"")
          append(deleteCategory.name)
          append("\" se ocultará del catálogo. Los productos que la usan la conservan hasta que los reasignes.")
        },
        dismissEnabled = !dialogBusy,
        actions = {
          deleteCategoryButton(
            scope, session, categoriesState, catalog, deleteCategory, dialogErrorState, dialogBusyState,
            confirmDeleteCategoryState, creatingCategoryState, editingCategoryState, toastState,
          )
        },
        content = { categoryErrorText(dialogErrorState) },
      )
    }

    // Only active categories are offered, and the default product type comes from the venue's
    // category; editingProduct null means create mode.
    if (creatingProduct || editingProduct != null) {
      ProductFormModal(
        product = editingProduct,
        categories = categoriesState.activeCategories,
        defaultType = defaultProductType(categoryOf(session.venue)),
        busy = dialogBusy,
        error = dialogError,
        onConfirm = { data ->
          saveProductCallback(
            quickAddEnabled, scope, dialogErrorState, dialogBusyState, editingProductState, session, catalog,
            creatingProductState, toastState, data,
          )
        },
        onDelete = editingProduct?.let { current -> { requestProductDelete(current, confirmDeleteProductState) } },
        onDismiss = {
          if (confirmDeleteProduct != null) {
            // Same two-step dismissal as the category form: the confirmation closes first, the
            // product form on the next dismiss.
            confirmDeleteProduct = null
          } else {
            creatingProduct = false
            editingProduct = null
          }
        },
      )
    }

    // Local copy for smart-casting, as with the category confirmation.
    val deleteProduct = confirmDeleteProduct
    if (deleteProduct != null) {
      // Uses productDeleteBusy rather than dialogBusy, so a running product delete never blocks
      // the product form's own save state.
      IxnetraDialog(
        title = "Eliminar artículo",
        onDismiss = { confirmDeleteProduct = null },
        subtitle = buildString {
          append("\"")
          append(deleteProduct.name)
          append("\" se eliminará del catálogo. Esta acción no se puede deshacer.")
        },
        dismissEnabled = !productDeleteBusy,
        actions = {
          deleteProductButton(
            scope, session, catalog, deleteProduct, productsNoticeState, productDeleteBusyState, confirmDeleteProductState,
            creatingProductState, editingProductState, toastState, dialogErrorState,
          )
        },
      )
    }

    // Promotion overlays get the full product list and every category, including inactive ones.
    PromocionesOverlays(promos, catalog.products, categoriesState.categories)

    // Local copy for smart-casting; only one toast message is held, so a newer message replaces an
    // older one.
    val toast = toastMessage
    if (toast != null) {
      IxnetraSuccessToast(
        message = toast,
        onDismiss = { toastMessage = null },
      )
    }
  }
}

/** Selectable row for one catalogo section. */
@Composable
fun CatalogoSectionRow(
    section: CatalogoSection,
    isSelected: Boolean,
    onClick: () -> Unit,
    proBadgeLabel: String? = null,
) {
    // One shape value is reused for clipping and the border so both corners match.
    val shape = RoundedCornerShape(IxnetraTheme.cornerRadius.lg)
    // clip comes before background and clickable so the highlight and click feedback stay rounded;
    // padding comes after clickable so the whole row, padding included, reacts to taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = IxnetraTheme.dimensions.touchTarget)
            .clip(shape)
            .then(
                if (isSelected) {
                    // The selected row gets an elevated background and a one-dp outline;
                    // unselected rows add no modifier.
                    Modifier
                        .background(nitidoElevated(MaterialTheme.colorScheme))
                        .border(1.dp, MaterialTheme.colorScheme.outlineVariant, shape)
                } else {
                    Modifier
                },
            )
            .clickable(onClick = onClick)
            .padding(horizontal = IxnetraTheme.spacing.md, vertical = IxnetraTheme.spacing.sm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Marker bar
        Box(
            Modifier
                .width(3.dp)
                .height(20.dp)
                .clip(RoundedCornerShape(50))
                .background(if (isSelected) MaterialTheme.colorScheme.primary else Color.Transparent),
        )
        // The marker bar is always laid out, transparent when not selected, so labels line up
        // whether or not a row is selected.
        Spacer(Modifier.width(IxnetraTheme.spacing.sm))
        // weight(1f) lets the label fill the row and pushes any tier badge to the end.
        Text(
            text = section.label,
            color = if (isSelected) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSurfaceVariant,
            fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier.weight(1f),
        )
        // Optional plan-tier badge
        if (proBadgeLabel != null) {
            // Shown only when CatalogoScreen passed a label, which happens only for locked
            // sections.
            com.ixnetra.pos.designsystem.components.TierBadge(proBadgeLabel)
        }
    }
}

/**
 * These accessors read or write a MutableState outside composition; each write makes composables
 * that read the value recompose.
 */
private fun setToast(toast: MutableState<String?>, message: String) {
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

private fun getProductsNotice(productsNotice: MutableState<String?>): String? =
    productsNotice.value

private fun setProductsNotice(productsNotice: MutableState<String?>, notice: String?) {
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

/**
 * dialogError is shared by the category and product dialogs, so a write here shows in whichever of
 * them is open.
 */
private fun setDialogError(dialogError: MutableState<String?>, message: String?) {
    dialogError.value = message
}

private fun dialogErrorOf(dialogError: MutableState<String?>): String? =
    dialogError.value

private fun setDialogBusy(dialogBusy: MutableState<Boolean>, value: Boolean) {
    dialogBusy.value = value
}

private fun isDialogBusy(dialogBusy: MutableState<Boolean>): Boolean =
    dialogBusy.value

private fun isProductDeleteBusy(productDeleteBusy: MutableState<Boolean>): Boolean =
    productDeleteBusy.value

private fun isCreatingProduct(creatingProduct: MutableState<Boolean>): Boolean =
    creatingProduct.value

private fun currentEditingProduct(editingProduct: MutableState<Product?>): Product? =
    editingProduct.value

private fun setCreatingCategory(creatingCategory: MutableState<Boolean>, value: Boolean) {
    creatingCategory.value = value
}

private fun getEditingCategory(editingCategory: MutableState<MenuCategory?>): MenuCategory? =
    editingCategory.value

private fun setEditingCategory(editingCategory: MutableState<MenuCategory?>, category: MenuCategory?) {
    editingCategory.value = category
}

private fun setConfirmDeleteCategory(confirmDeleteCategory: MutableState<MenuCategory?>, category: MenuCategory?) {
    confirmDeleteCategory.value = category
}

/**
 * Called from onSectionSelected; the when in CatalogoScreen then swaps the right pane.
 */
private fun setSection(sectionState: MutableState<CatalogoSection>, section: CatalogoSection) {
    sectionState.value = section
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
    toast: MutableState<String?>,
    name: String,
    description: String?,
    color: String?,
) {
    // Clears any earlier error first so a retry does not show the old message while the request
    // runs.
    setDialogError(dialogError, null)
    setDialogBusy(dialogBusy, true)
    // Captured before launching so the create-or-update choice and the toast text follow the
    // category that was being edited at tap time, even if the state changes while the request
    // runs.
    val existing = getEditingCategory(editingCategory)
    scope.launch {
        // The request runs on the IO dispatcher; the result returns to the scope's dispatcher,
        // where the state writes below happen.
        val res = withContext(Dispatchers.IO) {
            requestSaveCategory(existing, session, name, description, color)
        }
        when (res) {
            is ApiResult.Ok -> {
                // On success the form closes before the toast and reloads, so the reloaded lists
                // show behind a closed form.
                setCreatingCategory(creatingCategory, false)
                setEditingCategory(editingCategory, null)
                setToast(
                    toast,
                    if (existing != null) "Categoría actualizada" else "Categoría creada",
                )
                categoriesState.loadCategories()
                catalog.load()
                // Busy is cleared at the end of each branch, so the form's controls stay busy
                // until the outcome is applied.
                setDialogBusy(dialogBusy, false)
            }
            is ApiResult.HttpError -> {
                // Includes the HTTP status, e.g. code 409 gives "No se pudo guardar la categoría
                // (409)"; creating and editing flags stay set, so the form stays open with the
                // error.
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
    toast: MutableState<String?>,
    category: MenuCategory,
) {
    // Same clear-then-busy order as saveCategory; the confirmation's button and dismiss read
    // dialogBusy.
    setDialogError(dialogError, null)
    setDialogBusy(dialogBusy, true)
    scope.launch {
        // The category is passed in rather than read from state, so the request targets the
        // category shown in the confirmation.
        val res = withContext(Dispatchers.IO) { requestDeleteCategory(session, category) }
        when (res) {
            is ApiResult.Ok -> {
                // Closes the confirmation and the edit form under it, so the deleted category is
                // not left open for editing.
                setConfirmDeleteCategory(confirmDeleteCategory, null)
                setCreatingCategory(creatingCategory, false)
                setEditingCategory(editingCategory, null)
                setToast(toast, "Categoría eliminada")
                categoriesState.loadCategories()
                catalog.load()
                setDialogBusy(dialogBusy, false)
            }
            is ApiResult.HttpError -> {
                // On failure the confirmation stays open and categoryErrorText shows this message
                // in its content.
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

/**
 * Creates a product straight from the list pane without a form; results go to productsNotice or
 * the toast, never to dialogError.
 */
private fun quickAddProduct(
    scope: CoroutineScope,
    productsNotice: MutableState<String?>,
    quickAddBusy: MutableState<Boolean>,
    catalog: CatalogState,
    session: PaymentSession,
    toast: MutableState<String?>,
    name: String,
    priceText: String,
) {
    // Clears the list notice first so an earlier failure message disappears when a new attempt
    // starts.
    setProductsNotice(productsNotice, null)
    setQuickAddBusy(quickAddBusy, true)
    scope.launch {
        // parseMoney runs inside the coroutine; an unparsable or empty price gives null and falls
        // back to 0.0, e.g. "abc" creates the product at 0.0.
        val price = parseMoney(priceText) ?: 0.0
        when (val res = withContext(Dispatchers.IO) { createQuickProduct(session, name, price) }) {
            is ApiResult.Ok -> {
                // On success the catalog reloads so the new product shows in the list; no other
                // state is reset here.
                setToast(toast, "Artículo creado")
                catalog.load()
            }
            is ApiResult.HttpError ->
                setProductsNotice(productsNotice, "No se pudo crear el artículo (${res.code})")
            is ApiResult.NetworkError ->
                setProductsNotice(productsNotice, "Sin conexión")
        }
        // Runs after the when for every outcome, so the quick add control is always released.
        setQuickAddBusy(quickAddBusy, false)
    }

}

/**
 * Deletes a product; failures go to the product form's banner if a form is open, otherwise to the
 * list notice.
 */
private fun deleteProduct(
    scope: CoroutineScope,
    productsNotice: MutableState<String?>,
    productDeleteBusy: MutableState<Boolean>,
    catalog: CatalogState,
    session: PaymentSession,
    confirmDeleteProduct: MutableState<Product?>,
    creatingProduct: MutableState<Boolean>,
    editingProduct: MutableState<Product?>,
    toast: MutableState<String?>,
    dialogError: MutableState<String?>,
    product: Product,
) {
    // Clears the list notice first so an older message does not sit beside the new result.
    setProductsNotice(productsNotice, null)
    setProductDeleteBusy(productDeleteBusy, true)
    scope.launch {
        // The product comes from the confirmation dialog, captured when the button was composed.
        val res = withContext(Dispatchers.IO) { deleteProductRequest(session, product) }
        // The confirmation closes before the result is checked, so on failure it is already gone
        // and the message shows in the form or the list instead.
        setConfirmDeleteProduct(confirmDeleteProduct, null)
        when (res) {
            is ApiResult.Ok -> {
                // On success the product form is also closed, since the delete may have been
                // started from it.
                setCreatingProduct(creatingProduct, false)
                setEditingProduct(editingProduct, null)
                setToast(toast, "Artículo eliminado")
                catalog.load()
            }
            is ApiResult.HttpError -> {
                // The HTTP status is part of the message, e.g. "No se pudo eliminar (404)".
                val msg = "No se pudo eliminar (${res.code})"
                // Dialog open → enseña el banner in-dialog; sin dialog → aviso de la lista.
                if (isCreatingProduct(creatingProduct) || currentEditingProduct(editingProduct) != null) {
                    setDialogError(dialogError, msg)
                } else setProductsNotice(productsNotice, msg)
            }
            is ApiResult.NetworkError -> {
                // Same routing as the HTTP case: form banner when a product form is open, list
                // notice otherwise.
                val msg = "Sin conexión"
                if (isCreatingProduct(creatingProduct) || currentEditingProduct(editingProduct) != null) {
                    setDialogError(dialogError, msg)
                } else setProductsNotice(productsNotice, msg)
            }
        }
        // Cleared after every outcome so the delete button is usable again.
        setProductDeleteBusy(productDeleteBusy, false)
    }

}

/**
 * Validates the product form locally, then saves it; outcomes reach the screen only through the
 * callbacks passed to saveProduct.
 */
private fun saveProductForm(
    quickAddEnabled: Boolean,
    scope: CoroutineScope,
    dialogError: MutableState<String?>,
    dialogBusy: MutableState<Boolean>,
    editingProduct: MutableState<Product?>,
    session: PaymentSession,
    catalog: CatalogState,
    creatingProduct: MutableState<Boolean>,
    toast: MutableState<String?>,
    data: ProductFormData,
) {
    // Validación local (nombre/precio) → banner inline, sin request.
    val validationError = validateProductForm(data.name, data.priceText, quickAddEnabled)
        ?: if (data.categoryId.isBlank()) "Selecciona una categoría" else null
    // On a validation error no request is made and busy stays unchanged; the blank category check
    // runs only when validateProductForm passes, giving "Selecciona una categoría".
    if (validationError != null) {
        setDialogError(dialogError, validationError)
        return
    }
    // Clears the earlier error before the request so the banner only shows this attempt's outcome.
    setDialogError(dialogError, null)
    setDialogBusy(dialogBusy, true)
    // Captured before launching so saveProduct updates the product that was being edited at tap
    // time; null means create.
    val editing = currentEditingProduct(editingProduct)
    scope.launch {
        // saveProduct reports through callbacks: onError sets the form banner, onClose leaves both
        // create and edit mode, onToast shows the success message.
        saveProduct(
            session = session,
            catalog = catalog,
            data = data,
            editing = editing,
            onError = { setDialogError(dialogError, it) },
            onClose = {
                setCreatingProduct(creatingProduct, false)
                setEditingProduct(editingProduct, null)
            },
            onToast = { setToast(toast, it) },
        )
        // Runs once saveProduct returns, whatever the outcome, so the form never stays busy.
        setDialogBusy(dialogBusy, false)
    }

}

/**
 * Forwards the sidebar click to the section state; there is no plan check here.
 */
private fun onSectionSelected(section: CatalogoSection, sectionState: MutableState<CatalogoSection>) {
        setSection(sectionState, section)

}

/**
 * Updates the search text; filtering itself happens in ProductListPane, which gets the query.
 */
private fun onProductQueryChanged(productQuery: MutableState<String>, query: String) {
        setProductQuery(productQuery, query)

}

// Callback helpers and the small composables used by the catalog's dialog buttons,
// error text and delete actions.
private fun quickAddCallback(scope: CoroutineScope, productsNotice: MutableState<String?>, quickAddBusy: MutableState<Boolean>, catalog: CatalogState, session: PaymentSession, toast: MutableState<String?>, name: String, priceText: String) { quickAddProduct(scope, productsNotice, quickAddBusy, catalog, session, toast, name, priceText) }

/**
 * Resets the shared busy and error flags before opening the edit form so state left from another
 * dialog does not show.
 */
private fun editProductCallback(dialogBusy: MutableState<Boolean>, dialogError: MutableState<String?>, editingProduct: MutableState<Product?>, product: Product) {
    setDialogBusy(dialogBusy, false)
    setDialogError(dialogError, null)
    setEditingProduct(editingProduct, product)
}

/**
 * Only marks the product for the delete confirmation; the product form is not opened.
 */
private fun selectProductForDelete(confirmDeleteProduct: MutableState<Product?>, product: Product) { setConfirmDeleteProduct(confirmDeleteProduct, product) }

/**
 * Same reset as editProductCallback, for the category form.
 */
private fun editCategoryCallback(dialogBusy: MutableState<Boolean>, dialogError: MutableState<String?>, editingCategory: MutableState<MenuCategory?>, cat: MenuCategory) {
    setDialogBusy(dialogBusy, false)
    setDialogError(dialogError, null)
    setEditingCategory(editingCategory, cat)
}

/**
 * Forwards the category form's save to saveCategory with the screen's state holders.
 */
private fun saveCategoryCallback(scope: CoroutineScope, dialogError: MutableState<String?>, dialogBusy: MutableState<Boolean>, editingCategory: MutableState<MenuCategory?>, categoriesState: CategoriesState, catalog: CatalogState, session: PaymentSession, creatingCategory: MutableState<Boolean>, toast: MutableState<String?>, name: String, description: String?, color: String?) {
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
 * Setting the target opens the delete confirmation over the category form that is still open.
 */
private fun confirmDeleteCategoryCallback(cat: MenuCategory, confirmDeleteCategory: MutableState<MenuCategory?>) { setConfirmDeleteCategory(confirmDeleteCategory, cat) }

/**
 * Reads dialogBusy during composition, so the button recomposes and stays disabled while a delete
 * runs, which stops a second tap from sending a second request.
 */
@Composable
private fun deleteCategoryButton(scope: CoroutineScope, session: PaymentSession, categoriesState: CategoriesState, catalog: CatalogState, cat: MenuCategory, dialogError: MutableState<String?>, dialogBusy: MutableState<Boolean>, confirmDeleteCategory: MutableState<MenuCategory?>, creatingCategory: MutableState<Boolean>, editingCategory: MutableState<MenuCategory?>, toast: MutableState<String?>) {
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
        loading = isDialogBusy(dialogBusy)
    )
}

@Composable
private fun categoryErrorText(dialogError: MutableState<String?>) {
    // Renders nothing while no error is set.
    dialogErrorOf(dialogError)?.let { error ->
        Text(
            text = error,
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.bodySmall
        )
    }
}

/**
 * Forwards the product form's data to saveProductForm together with the quick add flag used by
 * validation.
 */
private fun saveProductCallback(quickAddEnabled: Boolean, scope: CoroutineScope, dialogError: MutableState<String?>, dialogBusy: MutableState<Boolean>, editingProduct: MutableState<Product?>, session: PaymentSession, catalog: CatalogState, creatingProduct: MutableState<Boolean>, toast: MutableState<String?>, data: ProductFormData) {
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
 * Used by the product form's onDelete; same effect as selectProductForDelete, with the arguments
 * in the other order.
 */
private fun requestProductDelete(product: Product, confirmDeleteProduct: MutableState<Product?>) {
    setConfirmDeleteProduct(confirmDeleteProduct, product)
}

@Composable
private fun deleteProductButton(scope: CoroutineScope, session: PaymentSession, catalog: CatalogState, product: Product, productsNotice: MutableState<String?>, productDeleteBusy: MutableState<Boolean>, confirmDeleteProduct: MutableState<Product?>, creatingProduct: MutableState<Boolean>, editingProduct: MutableState<Product?>, toast: MutableState<String?>, dialogError: MutableState<String?>) {
    // Uses productDeleteBusy, matching the dismissEnabled flag of the product delete confirmation.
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
        loading = isProductDeleteBusy(productDeleteBusy)
    )
}
