package com.ixnetra.pos.ui.catalogo

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ixnetra.pos.core.model.MenuCategory
import com.ixnetra.pos.core.model.Product
import com.ixnetra.pos.designsystem.components.IxnetraDialog
import com.ixnetra.pos.designsystem.components.IxnetraSuccessToast
import com.ixnetra.pos.designsystem.theme.IxnetraTheme
import com.ixnetra.pos.designsystem.theme.nitidoCanvas
import com.ixnetra.pos.ui.checkout.CatalogState
import com.ixnetra.pos.ui.checkout.PaymentSession
import com.ixnetra.pos.ui.shell.categoryOf
import kotlinx.coroutines.launch

@Composable
fun CatalogoScreen(catalog: CatalogState, session: PaymentSession) {
  var section by remember { mutableStateOf(CatalogoSection.PRODUCTOS) }

  // Recreated when the venue changes, and the effect below reloads categories for the same key.
  val categoriesState = remember(session.venue.id) {
    CategoriesState(session.api, session.venue.id, session.token)
  }
  LaunchedEffect(session.venue.id) { categoriesState.loadCategories() }

  var creatingCategory by remember { mutableStateOf(false) }
  var editingCategory by remember { mutableStateOf<MenuCategory?>(null) }
  var confirmDeleteCategory by remember { mutableStateOf<MenuCategory?>(null) }
  var dialogBusy by remember { mutableStateOf(false) }
  var dialogError by remember { mutableStateOf<String?>(null) }
  var toastMessage by remember { mutableStateOf<String?>(null) }
  val scope = rememberCoroutineScope()

  LaunchedEffect(session.venue.id) {
    // Skips the fetch when the catalog has already loaded or a load is in flight, so re-entering
    // the screen does not refetch.
    if (!catalog.loadedOnce && !catalog.loading) catalog.load()
  }

  // Rebuilt per venue; it launches its work on this screen's coroutine scope.
  val promos = remember(session.venue.id) { PromocionesState(session.api, session, scope) }
  PromocionesEffects(section, session, promos)

  var productQuery by remember { mutableStateOf("") }
  var quickAddBusy by remember { mutableStateOf(false) }
  var productDeleteBusy by remember { mutableStateOf(false) }
  var productsNotice by remember { mutableStateOf<String?>(null) }
  var confirmDeleteProduct by remember { mutableStateOf<Product?>(null) }
  var creatingProduct by remember { mutableStateOf(false) }
  var editingProduct by remember { mutableStateOf<Product?>(null) }
  // A category whose active is null counts as active; only an explicit false excludes it.
  val quickAddEnabled = categoriesState.categories.any { it.active != false }

  Box(Modifier.fillMaxSize()) {
    Row(Modifier.fillMaxSize()) {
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
        Column(
          Modifier
            .verticalScroll(rememberScrollState())
            .padding(horizontal = IxnetraTheme.spacing.sm),
          verticalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.xxs),
        ) {
          // A section without a featureCode is never locked; a locked one shows the plan's tier
          // label, or "Pro" when the plan returns none.
          CatalogoSection.entries.forEach { s ->
            val locked = s.featureCode?.let { session.plan.requiresUpgrade(it) } == true
            CatalogoSectionRow(
              section = s,
              selected = s == section,
              onClick = { section = s },
              lockedLabel = if (locked) (session.plan.requiredTierLabel(s.featureCode ?: "") ?: "Pro") else null,
            )
          }
        }
      }

      VerticalDivider(color = MaterialTheme.colorScheme.outlineVariant)

      Box(Modifier.weight(1f).fillMaxHeight()) {
        when (section) {
          CatalogoSection.PRODUCTOS -> ProductListPane(
            products = catalog.products,
            query = productQuery,
            onQueryChange = { productQuery = it },
            loading = catalog.loading,
            notice = productsNotice,
            quickAddEnabled = quickAddEnabled,
            quickAddBusy = quickAddBusy,
            onQuickAdd = { name, priceCentavos ->
              scope.launch {
                // The busy flag and cleared notice are set before the request; the flag is reset
                // after whichever result handler ran.
                quickAddBusy = true
                productsNotice = null
                session.createProduct(
                  ProductWriteRequest(
                    name = name,
                    price = priceCentavos,
                    type = QUICK_ADD_PRODUCT_TYPE,
                    active = true,
                    imageUrl = null,
                    categoryId = null,
                  ),
                )
                  .onSuccess {
                    // The catalog is reloaded before the toast so the new product appears in the
                    // list.
                    catalog.load()
                    toastMessage = "Producto creado"
                  }
                  .onFailure { productsNotice = it.message ?: "No se pudo crear el producto" }
                // Placed after onSuccess/onFailure so it resets on both outcomes.
                quickAddBusy = false
              }
            },
            onAdd = {
              dialogError = null
              dialogBusy = false
              creatingProduct = true
            },
            onEdit = { product ->
              dialogError = null
              dialogBusy = false
              editingProduct = product
            },
            onDelete = { product -> confirmDeleteProduct = product },
          )
          CatalogoSection.CATEGORIAS -> CategoryListPane(
            categories = categoriesState.categories,
            loading = categoriesState.loading,
            error = categoriesState.error,
            onAdd = {
              dialogError = null
              dialogBusy = false
              creatingCategory = true
            },
            onEdit = { category ->
              dialogError = null
              dialogBusy = false
              editingCategory = category
            },
          )
          CatalogoSection.DESCUENTOS, CatalogoSection.CUPONES -> PromocionesSectionContent(section, promos, session)
        }
      }
    }

    // One modal serves both cases: a null editingCategory means create, and only the edit case
    // gets a delete action.
    if (creatingCategory || editingCategory != null) {
      CategoryFormModal(
        category = editingCategory,
        busy = dialogBusy,
        error = dialogError,
        onConfirm = { name, description, active ->
          val category = editingCategory
          scope.launch {
            dialogBusy = true
            dialogError = null

            // category was read from editingCategory before launching, so the create/update choice
            // follows the form that was confirmed even if editingCategory changes while the
            // request runs.
            if (category == null) {
              session.createCategory(
                CategoryWriteRequest(
                  name = name,
                  slug = categorySlugFromName(name),
                  description = description,
                  active = active,
                ),
              )
                .onSuccess {
                  // After a category change both the category list and the product catalog are
                  // reloaded.
                  categoriesState.loadCategories()
                  catalog.load()
                  creatingCategory = false
                  toastMessage = "Categoría creada"
                }
                .onFailure {
                  dialogError = it.message ?: "No se pudo crear la categoría"
                }
            } else {
              // An existing slug is kept on rename; one is derived from the name only when the
              // category has none, e.g. a blank or null slug.
              val currentSlug = category.slug
              session.updateCategory(
                id = category.id,
                body = CategoryWriteRequest(
                  name = name,
                  slug = if (currentSlug.isNullOrBlank()) categorySlugFromName(name) else currentSlug,
                  description = description,
                  active = active,
                ),
              )
                .onSuccess {
                  categoriesState.loadCategories()
                  catalog.load()
                  editingCategory = null
                  toastMessage = "Categoría actualizada"
                }
                .onFailure {
                  dialogError = it.message ?: "No se pudo actualizar la categoría"
                }
            }

            // Reset after either outcome, so the form's buttons re-enable on failure too.
            dialogBusy = false
          }
        },
        onDelete = editingCategory?.let { current -> { confirmDeleteCategory = current } },
        onDismiss = {
          if (confirmDeleteCategory != null) {
            // While a delete confirmation is open, dismissing clears only that confirmation and
            // leaves the form open; a second dismiss closes the form.
            confirmDeleteCategory = null
          } else {
            creatingCategory = false
            editingCategory = null
          }
        },
      )
    }

    // Delegated state vars cannot be smart-cast, so the value is copied to a local before the null
    // check and reused inside the lambdas.
    val deleteCategory = confirmDeleteCategory
    if (deleteCategory != null) {
      IxnetraDialog(
        title = "Eliminar categoría",
        onDismiss = { confirmDeleteCategory = null },
        message = buildString {
          append("\"")
          append(deleteCategory.name)
          append("\" se ocultará del catálogo. Los productos que la usan la conservan hasta que los reasignes.")
        },
        confirmEnabled = !dialogBusy,
        confirmButton = {
          TextButton(
            enabled = !dialogBusy,
            onClick = {
              scope.launch {
                dialogBusy = true
                dialogError = null
                session.deleteCategory(deleteCategory.id)
                  .onSuccess {
                    categoriesState.loadCategories()
                    catalog.load()
                    // A successful delete closes the confirmation and the edit form that opened
                    // it.
                    confirmDeleteCategory = null
                    creatingCategory = false
                    editingCategory = null
                    toastMessage = "Categoría eliminada"
                  }
                  .onFailure { error ->
                    dialogError = error.message ?: "No se pudo eliminar la categoría"
                  }
                // Runs after either outcome, re-enabling the confirm button when the delete fails.
                dialogBusy = false
              }
            },
          ) {
            Text(
              if (dialogBusy) "Eliminando…" else "Eliminar",
              color = MaterialTheme.colorScheme.error,
            )
          }
        },
        body = {
          dialogError?.let {
            Text(
              text = it,
              color = MaterialTheme.colorScheme.error,
              style = MaterialTheme.typography.bodySmall,
            )
          }
        },
      )
    }

    // Same pattern as categories: a null editingProduct means create.
    if (creatingProduct || editingProduct != null) {
      ProductFormModal(
        product = editingProduct,
        categories = categoriesState.activeCategories,
        defaultType = defaultProductType(categoryOf(session.venue)),
        busy = dialogBusy,
        error = dialogError,
        onConfirm = { request ->
          val product = editingProduct
          if (quickAddEnabled) {
            scope.launch {
              dialogBusy = true
              dialogError = null
              // product was captured before launching for the same reason; it also picks the toast
              // and fallback error wording.
              val result = if (product == null) {
                session.createProduct(request)
              } else {
                session.updateProduct(product.id, request)
              }
              result
                .onSuccess {
                  catalog.load()
                  creatingProduct = false
                  editingProduct = null
                  toastMessage = if (product == null) "Producto creado" else "Producto actualizado"
                }
                .onFailure {
                  dialogError = it.message
                    ?: if (product == null) "No se pudo crear el producto" else "No se pudo actualizar el producto"
                }
              dialogBusy = false
            }
          } else {
            // With no active category the form closes and resets its flags without sending any
            // create or update request.
            creatingProduct = false
            editingProduct = null
            dialogBusy = false
            dialogError = null
          }
        },
        onDelete = editingProduct?.let { current -> { confirmDeleteProduct = current } },
        onDismiss = {
          if (confirmDeleteProduct != null) {
            confirmDeleteProduct = null
          } else {
            creatingProduct = false
            editingProduct = null
          }
        },
      )
    }

    val deleteProduct = confirmDeleteProduct
    if (deleteProduct != null) {
      IxnetraDialog(
        title = "Eliminar artículo",
        onDismiss = { confirmDeleteProduct = null },
        message = buildString {
          append("\"")
          append(deleteProduct.name)
          append("\" se eliminará del catálogo. Esta acción no se puede deshacer.")
        },
        confirmEnabled = !productDeleteBusy,
        confirmButton = {
          TextButton(
            enabled = !productDeleteBusy,
            onClick = {
              scope.launch {
                // Product deletion has its own busy flag, separate from dialogBusy used by the
                // form modals.
                productDeleteBusy = true
                productsNotice = null
                session.deleteProduct(deleteProduct.id)
                  .onSuccess {
                    catalog.load()
                    confirmDeleteProduct = null
                    creatingProduct = false
                    editingProduct = null
                    toastMessage = "Producto eliminado"
                  }
                  .onFailure { error ->
                    productsNotice = error.message ?: "No se pudo eliminar el producto"
                    // The failure goes to the list notice and to dialogError, which the product
                    // form beneath shows; this dialog's body is empty.
                    dialogError = productsNotice
                  }
                productDeleteBusy = false
              }
            },
          ) {
            Text(
              if (productDeleteBusy) "Eliminando…" else "Eliminar",
              color = MaterialTheme.colorScheme.error,
            )
          }
        },
        body = {},
      )
    }

    PromocionesOverlays(promos, catalog.products, categoriesState.categories)

    // Copied to a local so the non-null message can be passed to the toast.
    val toast = toastMessage
    if (toast != null) {
      IxnetraSuccessToast(
        message = toast,
        onDismiss = { toastMessage = null },
      )
    }
  }
}
