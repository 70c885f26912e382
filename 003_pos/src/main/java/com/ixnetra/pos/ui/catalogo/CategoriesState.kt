/*
 * Holds Compose-observable category state for one venue and token. loadCategories sets the loading
 * flag, clears any error, calls api.categories on the IO dispatcher, then either replaces the list
 * or sets an error message.
 */
package com.ixnetra.pos.ui.catalogo

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.api.IxnetraApi
import com.ixnetra.pos.core.model.MenuCategory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CategoriesState(
  private val api: IxnetraApi,
  private val venueId: String,
  private val token: String,
) {
  var categories by mutableStateOf<List<MenuCategory>>(emptyList())
    private set

  var loading by mutableStateOf(false)
    private set

  var error by mutableStateOf<String?>(null)
    private set

  /**
   * A null active flag counts as active, so only an explicit false is filtered out.
   */
  val activeCategories: List<MenuCategory>
    get() = categories.filter { it.active != false }

  suspend fun loadCategories() {
    loading = true
    error = null
    val res = withContext(Dispatchers.IO) { api.categories(venueId, token) }
    loading = false
    // On either error the earlier categories list is kept.
    when (res) {
      is ApiResult.Ok -> categories = res.value
      is ApiResult.HttpError -> error = "No se pudieron cargar las categorías (${res.code})"
      is ApiResult.NetworkError -> error = "Sin conexión"
    }
  }
}
