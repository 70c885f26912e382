package com.ixnetra.pos.ui.clientes

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.CrmCustomer
import com.ixnetra.pos.designsystem.components.IxnetraDialog
import com.ixnetra.pos.designsystem.components.IxnetraSuccessToast
import com.ixnetra.pos.designsystem.components.PrimaryButton
import com.ixnetra.pos.designsystem.theme.IxnetraTheme
import com.ixnetra.pos.designsystem.theme.nitidoCanvas
import com.ixnetra.pos.ui.checkout.PaymentSession
import com.ixnetra.pos.ui.customer.AdjustLoyaltyDialog
import com.ixnetra.pos.ui.customer.LoyaltyHistoryDialog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

/**
 * Unknown keys in an error body are ignored; otherwise an extra field would make decoding fail and
 * the backend message would be lost.
 */
private val customerErrorJson = Json { ignoreUnknownKeys = true }

// Extrae el campo `message` del cuerpo de error del backend.
// Null si el cuerpo no trae mensaje legible.
private fun serverMessage(body: String): String? =
  runCatching { customerErrorJson.decodeFromString<CustomerErrorBody>(body).message }
    .getOrNull()
    ?.trim()
    ?.takeIf { it.isNotBlank() }

// Pestaña de clientes: listado con búsqueda + detalle.
// Altas, ediciones y bajas se hacen desde aquí mismo (modales).
@Composable
fun CustomersScreen(session: PaymentSession) {
  // Keyed only on the venue id: switching venue builds a fresh state, while the api and token
  // captured here stay in use until the venue changes.
  val state = remember(session.venue.id) {
    CustomersState(session.api, session.venue.id, session.token)
  }
  var query by remember { mutableStateOf("") }
  // Selección desacoplada del detalle: el detalle se carga aparte al cambiar la selección.
  var selectedId by remember { mutableStateOf<String?>(null) }

  // Modal de alta/edición + su estado de E/S (bloqueo y error mostrados en el diálogo).
  var creating by remember { mutableStateOf(false) }
  var editing by remember { mutableStateOf<CrmCustomer?>(null) }
  // Can be set while editing is also set: the confirmation then opens on top of the edit form.
  var confirmDelete by remember { mutableStateOf<CrmCustomer?>(null) }
  // Añadir/restar puntos a mano.
  var adjustingLoyalty by remember { mutableStateOf<CrmCustomer?>(null) }
  var viewingLoyaltyHistory by remember { mutableStateOf<CrmCustomer?>(null) }
  // One busy/error pair is shared by the form and the delete confirmation, so every opener resets
  // both before showing its dialog.
  var dialogBusy by remember { mutableStateOf(false) }
  var dialogError by remember { mutableStateOf<String?>(null) }
  var toast by remember { mutableStateOf<String?>(null) }
  val scope = rememberCoroutineScope()

  // Al cambiar de local: recarga lista y catálogo de grupos del venue.
  LaunchedEffect(session.venue.id) {
    // Searches with the current query, since the query effect does not re-run on a venue change.
    state.search(query)
    state.loadGroups()
  }

  // Buscar con debounce (350 ms) para no martillear el API al teclear.
  LaunchedEffect(query) {
    // Each keystroke restarts this effect and cancels the pending delay, so only a query left
    // unchanged for 350 ms reaches the API. On first composition it also runs with "", so the
    // initial empty search happens twice.
    delay(350)
    state.search(query)
  }

  // Cargar el detalle sólo cuando cambia la selección explícita.
  LaunchedEffect(selectedId) {
    // A null selection loads nothing and leaves the previous state.detail in place; the detail
    // pane hides it only because detailNow is null.
    selectedId?.let { state.loadDetail(it) }
  }

  Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
    Column(
      modifier = Modifier.fillMaxSize().background(nitidoCanvas(MaterialTheme.colorScheme)),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start,
    ) {
      // Sits above the panes and takes its height from them, since the box below fills only the
      // remaining weight.
      state.error?.let { ErrorBanner(it, Modifier.fillMaxWidth().padding(horizontal = IxnetraTheme.spacing.lg, vertical = IxnetraTheme.spacing.sm)) }

      // Índice (lista) | detalle. Bajo 760 dp el ancho de la lista se encoge para que
      // el detalle no quede aplastado.
      BoxWithConstraints(Modifier.weight(1f).fillMaxWidth()) {
        // At 700 dp the list takes 300 dp and the detail gets the remaining 400 dp minus the
        // divider; from 760 dp on, the list takes 380 dp.
        val listW = if (maxWidth < 760.dp) 300.dp else 380.dp
        Row(
          modifier = Modifier.fillMaxSize(),
          verticalAlignment = Alignment.Top,
          horizontalArrangement = Arrangement.Start,
        ) {
          CustomerListPane(
            customers      = state.customers,
            query          = query,
            onQueryChange  = { query = it },
            selectedId     = selectedId,
            onSelect       = { selectedId = it.id },
            onNewCustomer  = { dialogError = null; dialogBusy = false; creating = true },
            loading        = state.loading,
            // Lista de ancho acotado, posicionada a la izquierda por el Row.
            modifier       = Modifier.fillMaxHeight().width(listW),
          )
          VerticalDivider(color = MaterialTheme.colorScheme.outlineVariant)
          // Sin selección no se muestra detalle.
          val detailNow = if (selectedId != null) state.detail else null
          CustomerDetailPane(
            detail         = detailNow,
            groups         = state.groups,
            loading        = state.detailLoading,
            onEdit         = {
              state.detail?.customer?.let { c ->
                dialogError = null; dialogBusy = false; editing = c
              }
            },
            onDelete       = {
              state.detail?.customer?.let { c ->
                dialogError = null; dialogBusy = false; confirmDelete = c
              }
            },
            onAdjustLoyalty = { c -> adjustingLoyalty = c },
            onViewLoyaltyHistory = { c -> viewingLoyaltyHistory = c },
            modifier       = Modifier.weight(1f).fillMaxHeight(),
          )
        }
      }
    }

    // Modal alta/edición de cliente (sobre todo el contenido).
    if (creating || editing != null) {
      // A null customer means create; creating and editing share this modal.
      CustomerFormModal(
        customer = editing,
        groups   = state.groups,
        busy     = dialogBusy,
        error    = dialogError,
        onSave   = { form ->
          // Validación rápida local: si falla, error inline sin llamar al API.
          validateCustomerForm(form.email, form.phone)?.let { dialogError = it; return@CustomerFormModal }
          dialogError = null
          dialogBusy = true
          val target = editing
          scope.launch {
            // target was read before launch, so the success branch refers to the customer being
            // edited when Save was tapped.
            val res = withContext(Dispatchers.IO) { saveCustomerRequest(target, session, form) }
            when (res) {
              is ApiResult.Ok -> {
                creating = false
                editing = null
                toast = if (target != null) "Cliente actualizado" else "Cliente creado"
                // Recargar la lista (misma búsqueda) y, si era una edición, el detalle.
                state.search(query)
                // After an edit the detail is reloaded for that id; a create leaves the selection
                // and detail untouched.
                if (target != null) state.loadDetail(target.id)
              }
              // Error HTTP: mensaje del backend o uno genérico con el código.
              is ApiResult.HttpError -> dialogError =
                serverMessage(res.body) ?: "No se pudo guardar el cliente (${res.code})"
              is ApiResult.NetworkError -> dialogError = "Sin conexión"
            }
            // Reset after every outcome, including success, so the next dialog does not open
            // locked.
            dialogBusy = false
          }
        },
        // Solo al editar: abre la confirmación de borrado.
        onDelete = editing?.let { c ->
          {
            // Only built when editing, so a create form gets a null onDelete.
            dialogBusy = false
            dialogError = null
            confirmDelete = c
          }
        },
        onDismiss = {
          // Con la confirmación de borrado abierta, cerrar solo cierra esa modal:
          // el formulario de edición queda intacto debajo.
          if (confirmDelete != null) confirmDelete = null
          else { creating = false; editing = null }
        },
      )
    }

    // Confirmar eliminación (soft delete).
    confirmDelete?.let { c ->
      IxnetraDialog(
        title = "Eliminar cliente",
        onDismiss = { confirmDelete = null },
        dismissEnabled = !dialogBusy,
        subtitle = "\"${displayName(c.firstName, c.lastName)}\" se marcará como inactivo. " +
          "Podrás reactivarlo editándolo de nuevo.",
        actions = {
          PrimaryButton(
            "Eliminar",
            onClick = {
              dialogError = null
              dialogBusy = true
              scope.launch {
                // Runs on IO; the UI state below is only updated after switching back to the
                // composition scope.
                val res = withContext(Dispatchers.IO) { deleteCustomerRequest(session, c) }
                when (res) {
                  is ApiResult.Ok -> {
                    confirmDelete = null
                    // Deletion can be started from the edit form, so success also closes that form
                    // underneath.
                    creating = false
                    editing = null
                    toast = "Cliente eliminado"
                    // Recargar el listado y cerrar el detalle.
                    selectedId = null
                    // Reuses the current query so the removed customer drops out of the same
                    // filtered list.
                    state.search(query)
                  }
                  is ApiResult.HttpError -> dialogError =
                    serverMessage(res.body) ?: "No se pudo eliminar (${res.code})"
                  is ApiResult.NetworkError -> dialogError = "Sin conexión"
                }
                // Runs on failure too, so the dialog stays open with its error and the buttons are
                // enabled again.
                dialogBusy = false
              }
            },
            enabled = !dialogBusy,
            loading = dialogBusy,
            destructive = true,
          )
        },
        content = {
          dialogError?.let {
            Text(
              text = it,
              style = MaterialTheme.typography.bodySmall,
              color = MaterialTheme.colorScheme.error,
            )
          }
        },
      )
    }

    toast?.let { msg -> IxnetraSuccessToast(message = msg, onDismiss = { toast = null }) }

    // Añadir/restar puntos a mano.
    adjustingLoyalty?.let { c ->
      AdjustLoyaltyDialog(
        session = session,
        customer = c,
        onAdjusted = { newBalance ->
          adjustingLoyalty = null
          toast = "Puntos ajustados a $newBalance"
          // Refresco en segundo plano del detalle del cliente.
          scope.launch { state.loadDetail(c.id) }
        },
        onDismiss = { adjustingLoyalty = null },
      )
    }

    // Historial de transacciones de puntos (solo lectura).
    viewingLoyaltyHistory?.let { c ->
      LoyaltyHistoryDialog(
        session   = session,
        customer  = c,
        onDismiss = { viewingLoyaltyHistory = null },
      )
    }
  }
}

// Barrita de error.
@Composable
private fun ErrorBanner(message: String, modifier: Modifier = Modifier) {
  val shape = RoundedCornerShape(IxnetraTheme.cornerRadius.lg)
  Row(
    modifier = modifier
      .clip(shape)
      .background(IxnetraTheme.colors.errorTint)
      .border(1.dp, IxnetraTheme.colors.error.copy(alpha = 0.35f), shape)
      .padding(horizontal = IxnetraTheme.spacing.lg, vertical = IxnetraTheme.spacing.md),
    horizontalArrangement = Arrangement.Start,
    verticalAlignment = Alignment.Top,
  ) {
    Text(message, color = IxnetraTheme.colors.onErrorTint, style = MaterialTheme.typography.bodyMedium)
  }
}
