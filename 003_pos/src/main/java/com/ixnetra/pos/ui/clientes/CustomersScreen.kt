/*
 * Builds a customer management screen with a searchable list on the left, a detail pane on the
 * right and modal dialogs over both for creating, editing, soft-deleting and loyalty work.
 * CustomersState holds the list, detail, groups, loading flags and error, while local flags here
 * decide which dialog is open. Save and delete calls run on the IO dispatcher. On success the
 * screen re-runs the current search and may reload the detail. On failure it shows the server's
 * message if the error body has one, or a generic Spanish text with the HTTP code.
 */
package com.ixnetra.pos.ui.clientes

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.CrmCustomer
import com.ixnetra.pos.designsystem.components.IxnetraDialog
import com.ixnetra.pos.designsystem.components.IxnetraSuccessToast
import com.ixnetra.pos.designsystem.components.PrimaryButton
import com.ixnetra.pos.designsystem.theme.IxnetraTheme
import com.ixnetra.pos.ui.checkout.PaymentSession
import com.ixnetra.pos.ui.customer.AdjustLoyaltyDialog
import com.ixnetra.pos.ui.customer.LoyaltyHistoryDialog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

/**
 * Ignores unknown keys so an error body that has extra fields still decodes into CustomerErrorBody
 * instead of failing and losing the message.
 */
private val customerErrorJson = Json { ignoreUnknownKeys = true }

// Extracts a non-blank `message` from an error response body, or null if absent or unparsable.
private fun serverMessage(body: String): String? =
    runCatching { customerErrorJson.decodeFromString(CustomerErrorBody.serializer(), body) }
        .getOrNull()
        ?.message
        ?.trim()
        ?.takeIf { it.isNotBlank() }

@Composable
fun CustomersScreen(session: PaymentSession) {
    // Keyed on the venue id, so switching venue builds a fresh CustomersState. The api and token
    // are captured only when it is created, so a token change within the same venue does not
    // rebuild it.
    val state = remember(session.venue.id) {
        CustomersState(session.api, session.venue.id, session.token)
    }
    var query by remember { mutableStateOf("") }
    var selectedId by remember { mutableStateOf<String?>(null) }
    var creating by remember { mutableStateOf(false) }
    // A non-null value puts the form in edit mode and is passed as its initial data. The form
    // opens when either this or creating is set.
    var editing by remember { mutableStateOf<CrmCustomer?>(null) }
    var confirmDelete by remember { mutableStateOf<CrmCustomer?>(null) }
    var adjustingLoyalty by remember { mutableStateOf<CrmCustomer?>(null) }
    var viewingLoyaltyHistory by remember { mutableStateOf<CrmCustomer?>(null) }
    // The form and the delete confirmation share these two flags, so every opener resets them to
    // keep a stale error or spinner from one dialog out of the next.
    var dialogBusy by remember { mutableStateOf(false) }
    var dialogError by remember { mutableStateOf<String?>(null) }
    var toast by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // Runs once per venue: an empty-query search plus the group list used by the detail pane and
    // the form.
    LaunchedEffect(session.venue.id) {
        state.search("")
        state.loadGroups()
    }

    // Debounces typing, because each new query cancels the running effect and its pending delay.
    // Typing "ana" quickly starts one search for "ana", 350 ms after the last key.
    LaunchedEffect(query) {
        delay(350)
        state.search(query)
    }

    // Setting the selection to null loads nothing and leaves the old detail in state, which is why
    // the detail pane below checks selectedId itself.
    LaunchedEffect(selectedId) {
        selectedId?.let { state.loadDetail(it) }
    }

    Box(modifier = Modifier.fillMaxSize()) {
        Column(modifier = Modifier.fillMaxSize()) {
            state.error?.let {
                ErrorBanner(
                    message = it,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            horizontal = IxnetraTheme.spacing.lg,
                            vertical = IxnetraTheme.spacing.sm
                        ),
                )
            }

            Row(modifier = Modifier.weight(1f).fillMaxWidth()) {
                CustomerListPane(
                    customers = state.customers,
                    query = query,
                    onQueryChange = { query = it },
                    selectedId = selectedId,
                    onSelect = { selectedId = it.id },
                    onNewCustomer = {
                        dialogBusy = false
                        dialogError = null
                        creating = true
                    },
                    loading = state.loading,
                    modifier = Modifier.width(380.dp).fillMaxHeight(),
                )
                VerticalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                CustomerDetailPane(
                    detail = if (selectedId != null) state.detail else null,
                    groups = state.groups,
                    loading = state.detailLoading,
                    onEdit = {
                        state.detail?.customer?.let {
                            dialogBusy = false
                            dialogError = null
                            editing = it
                        }
                    },
                    onDelete = {
                        state.detail?.customer?.let {
                            dialogBusy = false
                            dialogError = null
                            confirmDelete = it
                        }
                    },
                    onAdjustLoyalty = { adjustingLoyalty = it },
                    onViewLoyaltyHistory = { viewingLoyaltyHistory = it },
                    modifier = Modifier.weight(1f).fillMaxHeight(),
                )
            }
        }

        if (creating || editing != null) {
            CustomerFormModal(
                initial = editing,
                groups = state.groups,
                busy = dialogBusy,
                errorMessage = dialogError,
                onSave = { data ->
                    val formError = validateCustomerForm(data.email, data.phone)
                    if (formError != null) {
                        // The form stays open with this message and no request is sent.
                        dialogError = formError
                    } else {
                        dialogError = null
                        dialogBusy = true
                        // Captured before launching, because dismissing the form may null editing
                        // while the request is still running. Target alone decides update versus
                        // create and the toast text.
                        val target = editing
                        scope.launch {
                            when (val result = withContext(Dispatchers.IO) { requestSaveCustomer(target, session, data) }) {
                                is ApiResult.Ok -> {
                                    creating = false
                                    editing = null
                                    toast = if (target != null) "Cliente actualizado" else "Cliente creado"
                                    // Re-runs the visible search so the list reflects the save.
                                    // For an edit, the detail is also reloaded so the pane shows
                                    // the stored values.
                                    state.search(query)
                                    target?.let { state.loadDetail(it.id) }
                                }
                                is ApiResult.HttpError -> dialogError =
                                    serverMessage(result.body) ?: "No se pudo guardar el cliente (${result.code})"
                                is ApiResult.NetworkError -> dialogError = "Sin conexión"
                            }
                            // Cleared after every outcome, so the form can be used again after an
                            // error.
                            dialogBusy = false
                        }
                    }
                },
                onDelete = editing?.let { current ->
                    {
                        dialogBusy = false
                        dialogError = null
                        confirmDelete = current
                    }
                },
                onDismiss = {
                    if (confirmDelete != null) confirmDelete = null
                    else {
                        // Reached only when no delete confirmation is open. If one is pending, a
                        // dismiss closes just the confirmation and keeps the form.
                        creating = false
                        editing = null
                    }
                },
            )
        }

        // Drawn after the form inside the same Box, so it sits on top when it is opened from the
        // form's delete action.
        confirmDelete?.let { toDelete ->
            IxnetraDialog(
                title = "Eliminar cliente",
                onDismiss = { confirmDelete = null },
                message = "\"${displayName(toDelete.firstName, toDelete.lastName)}\" se marcará como inactivo. Podrás reactivarlo editándolo de nuevo.",
                dismissEnabled = !dialogBusy,
                primaryButton = {
                    PrimaryButton(
                        text = "Eliminar",
                        onClick = {
                            dialogError = null
                            dialogBusy = true
                            scope.launch {
                                // The delete request runs on the IO dispatcher. The result is
                                // handled back in the composition's coroutine scope, where state
                                // can be changed.
                                when (val result = withContext(Dispatchers.IO) { requestDeleteCustomer(session, toDelete) }) {
                                    is ApiResult.Ok -> {
                                        confirmDelete = null
                                        // Also closes the form, because the delete may have been
                                        // started from inside it.
                                        creating = false
                                        editing = null
                                        toast = "Cliente eliminado"
                                        // Clearing the selection stops the pane from showing the
                                        // deleted customer.
                                        selectedId = null
                                        state.search(query)
                                    }
                                    is ApiResult.HttpError -> dialogError =
                                        serverMessage(result.body) ?: "No se pudo eliminar (${result.code})"
                                    is ApiResult.NetworkError -> dialogError = "Sin conexión"
                                }
                                // Reset on every outcome, which re-enables both the button and
                                // dismissal of the dialog.
                                dialogBusy = false
                            }
                        },
                        destructive = true,
                        loading = dialogBusy,
                        enabled = !dialogBusy,
                    )
                },
                bodyExtra = {
                    dialogError?.let {
                        // Errors from the delete call show inside the confirmation, since the form
                        // may be hidden beneath it.
                        Text(
                            it,
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                },
            )
        }

        toast?.let {
            // The toast clears its own state through onDismiss, so a later success can show a new
            // message.
            IxnetraSuccessToast(message = it, onDismiss = { toast = null })
        }

        // On success the dialog closes first, then the customer is reloaded in the background so
        // the list and detail show the new balance.
        adjustingLoyalty?.let { customer ->
            AdjustLoyaltyDialog(
                session = session,
                customer = customer,
                onAdjusted = { newBalance ->
                    adjustingLoyalty = null
                    toast = "Puntos ajustados a $newBalance"
                    scope.launch { reloadAdjustedCustomer(state, customer) }
                },
                onDismiss = { adjustingLoyalty = null },
            )
        }

        // Read-only, so the only state change is closing.
        viewingLoyaltyHistory?.let { customer ->
            LoyaltyHistoryDialog(
                session = session,
                customer = customer,
                onDismiss = { viewingLoyaltyHistory = null },
            )
        }
    }
}

/**
 * Shows state.error across the top of the screen in the theme's error container colors, with
 * rounded corners.
 */
@Composable
private fun ErrorBanner(message: String, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(IxnetraTheme.cornerRadius.lg))
            .background(MaterialTheme.colorScheme.errorContainer)
            .padding(
                horizontal = IxnetraTheme.spacing.lg,
                vertical = IxnetraTheme.spacing.md,
            ),
    ) {
        Text(
            text = message,
            color = MaterialTheme.colorScheme.onErrorContainer,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
