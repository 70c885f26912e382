/*
 * Shows a modal for choosing the customer tied to a payment session, either by searching existing
 * customers or by filling a short create form. Search is driven by a LaunchedEffect keyed on the
 * query text, which calls the session's API on Dispatchers.IO and writes the list or an error
 * message back into remembered state. The `creating` flag switches between the search view and
 * QuickCreateForm, and both views share one `status` message slot. Picking a row, creating a
 * customer or removing the current one sets `busy` first, which disables closing and the other
 * actions while the caller handles the result.
 */
package com.ixnetra.pos.ui.customer

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.Customer
import com.ixnetra.pos.core.model.QuickCreateCustomerBody
import com.ixnetra.pos.designsystem.components.PrimaryButton
import com.ixnetra.pos.designsystem.components.SearchPillField
import com.ixnetra.pos.designsystem.theme.IxnetraTheme
import com.ixnetra.pos.ui.checkout.PaymentSession
import com.ixnetra.pos.core.model.money

import kotlinx.coroutines.delay
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Modal panel to look up an existing customer or quick-create a new one.
 *
 * Picking an existing customer or creating a new one both resolve to a [Customer] that is
 * handed to `onSelected`.
 */
@Composable
fun CustomerLookupPanel(
    session: PaymentSession,
    current: Customer? = null,
    onSelected: (Customer) -> Unit,
    onRemove: () -> Unit = {},
    onClose: () -> Unit,
) {
    var query by remember { mutableStateOf("") }
    var results by remember { mutableStateOf<List<Customer>>(emptyList()) }
    // Starts true so the first frame shows the spinner while the initial blank-query load of
    // recent customers runs.
    var loading by remember { mutableStateOf(true) }
    var status by remember { mutableStateOf<String?>(null) }
    var creating by remember { mutableStateOf(false) }   // switches the panel to the create form
    // Set true before onSelected, onRemove or a create request; only the three create outcome
    // branches set it back to false. While true it disables the backdrop, the close icon, the
    // remove button, the create toggle and the form buttons.
    var busy by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // Debounced search: a non-blank query waits 300 ms after the last keystroke before hitting
    // the API; a blank query loads right away.
    LaunchedEffect(query) {
        // A new query restarts this effect, so the spinner and a cleared status appear on every
        // keystroke, even before the delay ends.
        loading = true
        status = null
        // LaunchedEffect cancels the previous run when `query` changes, so a keystroke during this
        // delay drops the pending search. Typing "a", "an", "ana" less than 300 ms apart sends a
        // request only for "ana". A blank query skips the wait, so clearing the field shows recent
        // customers at once.
        if (query.isNotBlank()) delay(300)
        // A query of only spaces counts as blank above, so it also skips the delay, and trimming
        // turns it into "" so lookupCustomers loads recent customers. A query like " ana " is
        // searched as "ana".
        val q = query.trim()
        val res = withContext(Dispatchers.IO) { lookupCustomers(q, session) }
        // On an HTTP or network error only `status` changes, so the list from the last successful
        // lookup stays visible under the message.
        loading = false
        when (res) {
            is ApiResult.Ok          -> results = res.value
            is ApiResult.HttpError   -> status = if (res.code == 403) "Sin permiso de clientes"
                                                 else "No se pudo buscar (${res.code})"
            is ApiResult.NetworkError -> status = "Sin conexión"
        }
    }

    // Dimmed full-screen backdrop; tapping outside the card closes the panel unless a request is
    // in flight.
    Box(
        modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.45f)).clickable(enabled = !busy) { onClose() },
        contentAlignment = Alignment.TopStart,
    ) {
        // The card is centered and kept between 460 and 560 dp wide regardless of the screen.
        Surface(
            modifier = Modifier.align(Alignment.Center).widthIn(min = 460.dp, max = 560.dp)
                .shadow(16.dp, RoundedCornerShape(20.dp)).clickable(enabled = false) { },
            shape = RoundedCornerShape(20.dp),
            color = MaterialTheme.colorScheme.surface,
        ) {
            Column(modifier = Modifier.padding(IxnetraTheme.spacing.xl)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        "Cliente", modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold,
                    )
                    // Close is disabled while busy, the same as the backdrop, so the panel cannot
                    // be dismissed mid-request.
                    IconButton(onClick = onClose, enabled = !busy) { CloseGlyph() }
                }

                // ── Currently linked customer (if any) ──────────────────────────────────
                if (current != null) {
                    Spacer(Modifier.height(IxnetraTheme.spacing.sm))
                    Row(
                        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(MaterialTheme.colorScheme.surfaceVariant)
                            .padding(IxnetraTheme.spacing.md),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text("Asignado: ${current.displayName}", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
                            if (current.contactLine.isNotBlank()) Text(current.contactLine, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                            // Each stat appears only when its value is positive, and the average
                            // appears only when both are. This also keeps the division from
                            // running with zero visits. Example: 4 visits and a totalSpent of 1000
                            // give "4 visitas · money(1000) gastado · prom. money(250)", joined
                            // with " · ".
                            val stats = buildList {
                                if (current.totalVisits > 0) add("${current.totalVisits} visitas")
                                if (current.totalSpent > 0) add("${money(current.totalSpent)} gastado")
                                if (current.totalVisits > 0 && current.totalSpent > 0) add("prom. ${money(current.totalSpent / current.totalVisits)}")
                            }.joinToString(" · ")
                            // If neither count is positive, the joined string is empty and the
                            // line is omitted.
                            if (stats.isNotBlank()) Text(stats, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm)) {
                                if (current.loyaltyPoints > 0) {
                                    Text(
                                        "${current.loyaltyPoints} pts de lealtad",
                                        color = MaterialTheme.colorScheme.primary,
                                        style = MaterialTheme.typography.labelMedium,
                                    )
                                }
                                // The group label appears only when the customer has a group whose
                                // name is non-null and not blank.
                                current.customerGroup?.name?.takeIf { it.isNotBlank() }?.let { g ->
                                    Text(g, color = MaterialTheme.colorScheme.tertiary, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelMedium)
                                }
                            }
                        }
                        // Marks the panel busy before handing control to the caller, so no second
                        // action can start while the removal is handled.
                        TextButton(onClick = { busy = true; onRemove() }, enabled = !busy) { Text("Quitar cliente del pago") }
                    }
                }

                Spacer(Modifier.height(IxnetraTheme.spacing.md))

                // The search field, list and create button are composed only while `creating` is
                // false, and the form only while it is true.
                if (!creating) {
                    SearchPillField(
                        value = query, onValueChange = { query = it },
                        placeholder = "Buscar por teléfono o nombre", modifier = Modifier.fillMaxWidth(),
                    )

                    Spacer(Modifier.height(IxnetraTheme.spacing.md))

                    // The spinner takes priority over results and messages. It shows for the whole
                    // debounce wait as well as the request.
                    if (loading) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            CircularProgressIndicator(modifier = Modifier.height(18.dp), color = MaterialTheme.colorScheme.primary, strokeWidth = 2.dp)
                            Spacer(Modifier.width(IxnetraTheme.spacing.sm))
                            Text("Buscando…", color = MaterialTheme.colorScheme.onSurfaceVariant)
                        }
                    } else if (results.isEmpty()) {
                        // The empty message depends on which call produced the list: a blank query
                        // means recent customers, anything else means a search.
                        Text(
                            if (query.isBlank()) "No hay clientes recientes." else "Sin resultados.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    } else {
                        // The height cap makes long result lists scroll inside the card instead of
                        // stretching it.
                        LazyColumn(modifier = Modifier.heightIn(max = 300.dp)) {
                            // Rows are keyed by customer id, so each id must be unique within the
                            // list; LazyColumn rejects duplicate keys.
                            items(results, key = { it.id }) { c ->
                                CustomerRow(c) { busy = true; onSelected(c) }
                            }
                        }
                    }

                    // This slot shows search errors. The form shows create errors through the same
                    // `status` variable.
                    status?.let { msg ->
                        Spacer(Modifier.height(IxnetraTheme.spacing.sm))
                        Text(msg, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                    }

                    Spacer(Modifier.height(IxnetraTheme.spacing.lg))

                    // Clearing status here keeps a search error from showing up in the create
                    // form.
                    OutlinedButton(onClick = { creating = true; status = null }, modifier = Modifier.fillMaxWidth(), enabled = !busy) {
                        Text("+ Crear nuevo cliente")
                    }
                } else {
                    // The form's field values are remembered inside QuickCreateForm, so cancelling
                    // removes it from composition and discards them; reopening starts with empty
                    // fields.
                    QuickCreateForm(
                        busy = busy, status = status,
                        onCancel = { creating = false; status = null },
                        onCreate = { body ->
                            busy = true; status = null
                            scope.launch {
                                // The request runs in the panel's remembered scope, so it is
                                // cancelled if the panel leaves composition before the response
                                // arrives. On success the new customer goes straight to
                                // onSelected, the same path as tapping a search result.
                                when (val res = withContext(Dispatchers.IO) { quickCreateCustomer(session, body) }) {
                                    is ApiResult.Ok -> { busy = false; onSelected(res.value) }
                                    is ApiResult.HttpError -> {
                                        busy = false
                                        // A 409 is shown as a duplicate phone or email, and a 422
                                        // as invalid data. Any other code is shown with its
                                        // number.
                                        status = when (res.code) {
                                            409 -> "Ya existe un cliente con ese teléfono o email"
                                            422 -> "Revisa los datos (matrícula o contacto inválidos)"
                                            else -> "No se pudo crear (${res.code})"
                                        }
                                    }
                                    is ApiResult.NetworkError -> { busy = false; status = "Sin conexión" }
                                }
                            }
                        },
                    )
                }
            }
        }
    }
}

/**
 * Draws one tappable search result. Name and optional contact line sit on the left and take the
 * free width; the whole row, padding included, triggers onClick.
 */
@Composable
private fun CustomerRow(c: Customer, onClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = IxnetraTheme.spacing.md),
        verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(c.displayName, fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodyMedium)
            if (c.contactLine.isNotBlank()) Text(c.contactLine, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
        // Right column: loyalty points (primary accent) over visits count (muted).
        Column(horizontalAlignment = Alignment.End) {
            // Points and visits are each hidden at zero, so the right column can be empty.
            if (c.loyaltyPoints > 0) {
                Text("${c.loyaltyPoints} pts", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelMedium)
            }
            if (c.totalVisits > 0) {
                Text("${c.totalVisits} visitas", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
            }
        }
    }
}

/**
 * Emits its children straight into the caller's Column without a container of its own, so they
 * stack with the panel's header. It holds only the field text. Busy and status come from the
 * panel, and the request is made by the onCreate callback.
 */
@Composable
private fun QuickCreateForm(
    busy: Boolean,
    status: String?,
    onCancel: () -> Unit,
    onCreate: (QuickCreateCustomerBody) -> Unit,
) {
    // Field text lives here rather than in the panel, so it survives recompositions but not a
    // cancel.
    var firstName by remember { mutableStateOf("") }
    var lastName by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }

    // Phone or email is required; the create button stays disabled until one is filled in.
    val contactOk = (phone.isNotBlank() || email.isNotBlank())

    Text("Nuevo cliente", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
    Spacer(Modifier.height(IxnetraTheme.spacing.xs))
    Text(
        "Se requiere al menos teléfono o email.",
        color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall,
    )

    Spacer(Modifier.height(IxnetraTheme.spacing.md))

    OutlinedTextField(value = firstName, onValueChange = { firstName = it }, label = { Text("Nombre") }, singleLine = true, modifier = Modifier.fillMaxWidth())
    Spacer(Modifier.height(IxnetraTheme.spacing.sm))
    OutlinedTextField(value = lastName, onValueChange = { lastName = it }, label = { Text("Apellido (opcional)") }, singleLine = true, modifier = Modifier.fillMaxWidth())
    Spacer(Modifier.height(IxnetraTheme.spacing.sm))
    // Any character other than a digit, space, '-', '(', ')' or '+' is dropped as it is typed or
    // pasted. For example, "+52 (55) 1234-5678" stays as entered, and letters disappear.
    OutlinedTextField(
        value = phone, onValueChange = { v -> phone = v.filter { it.isDigit() || it == ' ' || it == '-' || it == '(' || it == ')' || it == '+' } },
        label = { Text("Teléfono") }, singleLine = true, modifier = Modifier.fillMaxWidth(),
    )
    Spacer(Modifier.height(IxnetraTheme.spacing.sm))
    OutlinedTextField(
        value = email, onValueChange = { email = it.trim() }, label = { Text("Email") }, singleLine = true, modifier = Modifier.fillMaxWidth(),
    )

    // Shows the create errors that the panel maps from the HTTP response.
    status?.let { msg ->
        Spacer(Modifier.height(IxnetraTheme.spacing.sm))
        Text(msg, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
    }

    Spacer(Modifier.height(IxnetraTheme.spacing.lg))

    Row(horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm)) {
        // Cancel is disabled while a create request is pending, so the form cannot be closed under
        // it.
        OutlinedButton(onClick = onCancel, modifier = Modifier.weight(1f), enabled = !busy) { Text("Cancelar") }
        // Blank fields are sent as null instead of empty strings. The phone is stripped of
        // whitespace, '-', '(' and ')' but keeps '+', so "+52 (55) 1234-5678" is sent as
        // "+525512345678".
        PrimaryButton(
            text = if (busy) "Creando…" else "Crear y asignar",
            onClick = {
                onCreate(
                    QuickCreateCustomerBody(
                        firstName = firstName.takeIf { it.isNotBlank() },
                        lastName  = lastName.takeIf  { it.isNotBlank() },
                        phone     = phone.replace(Regex("[\\s\\-()]"), "").takeIf { it.isNotBlank() },
                        email     = email.takeIf     { it.isNotBlank() },
                    ),
                )
            },
            modifier = Modifier.weight(1f),
            enabled = contactOk && !busy,
        )
    }
}

/** Con texto busca por teléfono o nombre; sin texto trae los clientes recientes. */
private suspend fun lookupCustomers(q: String, session: PaymentSession): ApiResult<List<Customer>> =
    if (q.isBlank()) session.api.recentCustomers(session.venue.id, session.token)
    else session.api.searchCustomers(session.venue.id, session.token, q = q)

/** Alta rápida del cliente en el venue de la sesión. */
private suspend fun quickCreateCustomer(session: PaymentSession, body: QuickCreateCustomerBody): ApiResult<Customer> =
    session.api.quickCreateCustomer(session.venue.id, session.token, body)

/** Icono de cerrar del encabezado. */
@Composable
private fun CloseGlyph() {
    // The content description gives screen readers a label for the icon-only close button.
    Icon(Icons.Filled.Close, contentDescription = "Cerrar")
}
