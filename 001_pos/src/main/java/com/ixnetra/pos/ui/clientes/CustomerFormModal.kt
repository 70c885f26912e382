/*
 * Creates or edits a CRM customer in a full-screen modal. CustomerFormModal keeps each field as
 * local state seeded from the customer. On the primary action it packs the fields into
 * CustomerFormData and hands them to onSave. validateCustomerForm is a separate check of email and
 * phone that returns a single error message or null. Busy state, errors, saving and deleting are
 * all driven by the caller through the parameters and callbacks.
 */
package com.ixnetra.pos.ui.clientes

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.ixnetra.pos.core.model.CrmCustomer
import com.ixnetra.pos.core.model.CrmCustomerGroup
import com.ixnetra.pos.designsystem.components.IxnetraDropdownField
import com.ixnetra.pos.designsystem.components.IxnetraFullScreenModal
import com.ixnetra.pos.designsystem.components.IxnetraPillTextField
import com.ixnetra.pos.designsystem.theme.IxnetraTheme

/** Valores del formulario de cliente, como texto tal cual se escribió. */
data class CustomerFormData(
    val firstName: String,
    val lastName: String,
    val phone: String,
    val email: String,
    val birthDate: String,
    val gender: String?,
    val customerGroupId: String?,
    val notes: String,
    val tags: List<String>,
    val marketingConsent: Boolean?,
    val active: Boolean?,
)

/** Revisa email y teléfono cuando traen texto; devuelve el mensaje de error o null. */
fun validateCustomerForm(email: String, phone: String): String? = when {
    email.isNotBlank() && !Regex("""^[^@\s]+@[^@\s]+\.[^@\s]+$""").matches(email.trim()) -> "Email no válido"
    /**
     * Only digits are counted, so spaces and dashes are allowed. For example, 55 1234 5678 has 10
     * digits and passes.
     */
    phone.isNotBlank() && phone.count { it.isDigit() } < 10 -> "El teléfono debe tener al menos 10 dígitos"
    else -> null
}

/**
 * Alta ([customer] null) o edición de un cliente a pantalla completa. Género y etiquetas se
 * conservan como vienen; [onDelete] solo llega al editar.
 */
@Composable
fun CustomerFormModal(
    customer: CrmCustomer?,
    groups: List<CrmCustomerGroup>,
    busy: Boolean,
    error: String?,
    onSave: (CustomerFormData) -> Unit,
    onDelete: (() -> Unit)?,
    onDismiss: () -> Unit,
) {
    // All fields are keyed on the customer id. Opening a different customer, or switching to a new
    // one, reseeds every field. A new instance of the same customer keeps what was typed.
    var firstName by remember(customer?.id) { mutableStateOf(customer?.firstName ?: "") }
    var lastName by remember(customer?.id) { mutableStateOf(customer?.lastName ?: "") }
    var phone by remember(customer?.id) { mutableStateOf(customer?.phone ?: "") }
    var email by remember(customer?.id) { mutableStateOf(customer?.email ?: "") }
    // Keeps the first 10 characters, which is the YYYY-MM-DD part of a value such as
    // 1990-05-04T00:00:00Z.
    var birthDate by remember(customer?.id) { mutableStateOf(customer?.birthDate?.take(10) ?: "") }
    var notes by remember(customer?.id) { mutableStateOf(customer?.notes ?: "") }
    var groupId by remember(customer?.id) { mutableStateOf(customer?.customerGroupId) }
    // A missing consent starts unchecked.
    var marketing by remember(customer?.id) { mutableStateOf(customer?.marketingConsent ?: false) }
    // Only an explicit false shows the customer as inactive.
    var active by remember(customer?.id) { mutableStateOf(customer?.active != false) }
    val sp = IxnetraTheme.spacing

    // The primary action needs the form to be not busy and at least one of first name, last name
    // or phone filled; email alone is not enough. On save only the birth date is trimmed, and the
    // other text goes as typed. Gender and tags are copied from the customer, with empty tags on
    // create. Active is sent only when editing.
    IxnetraFullScreenModal(
        title = if (customer != null) "Editar cliente" else "Nuevo cliente",
        onDismiss = onDismiss,
        primaryActionText = if (customer != null) "Guardar" else "Crear",
        onPrimaryAction = {
            onSave(
                CustomerFormData(
                    firstName = firstName, lastName = lastName, phone = phone, email = email,
                    birthDate = birthDate.trim(), gender = customer?.gender, customerGroupId = groupId,
                    notes = notes, tags = customer?.tags ?: emptyList(), marketingConsent = marketing,
                    active = if (customer != null) active else null,
                ),
            )
        },
        primaryActionEnabled = !busy && (firstName.isNotBlank() || lastName.isNotBlank() || phone.isNotBlank()),
    ) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
            // The form is centered, capped at 640 dp wide, and scrolls vertically when taller than
            // the screen.
            Column(
                Modifier.widthIn(max = 640.dp).fillMaxSize().verticalScroll(rememberScrollState()).padding(sp.lg),
                verticalArrangement = Arrangement.spacedBy(sp.md),
            ) {
                // A caller's error is shown above the fields for as long as the caller keeps
                // passing it.
                error?.let {
                    Surface(shape = RoundedCornerShape(IxnetraTheme.cornerRadius.lg), color = MaterialTheme.colorScheme.errorContainer) {
                        Text(it, Modifier.padding(sp.md), color = MaterialTheme.colorScheme.onErrorContainer)
                    }
                }
                // Every input is disabled while busy, so nothing can be edited during a save.
                IxnetraPillTextField(firstName, { firstName = it }, label = "Nombre", enabled = !busy, modifier = Modifier.fillMaxWidth())
                IxnetraPillTextField(lastName, { lastName = it }, label = "Apellido", enabled = !busy, modifier = Modifier.fillMaxWidth())
                IxnetraPillTextField(phone, { phone = it }, label = "Teléfono", enabled = !busy, keyboardType = KeyboardType.Phone, modifier = Modifier.fillMaxWidth())
                IxnetraPillTextField(email, { email = it }, label = "Email", enabled = !busy, keyboardType = KeyboardType.Email, modifier = Modifier.fillMaxWidth())
                IxnetraPillTextField(birthDate, { birthDate = it }, label = "Cumpleaños (YYYY-MM-DD, opcional)", enabled = !busy, modifier = Modifier.fillMaxWidth())
                // The selected group is looked up by id. An id missing from groups shows as no
                // selection but is still kept and saved.
                IxnetraDropdownField(
                    selected = groups.firstOrNull { it.id == groupId },
                    options = groups,
                    onSelected = { groupId = it.id },
                    textProvider = { it.name ?: "Grupo" },
                    label = "Grupo (opcional)",
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !busy,
                )
                IxnetraPillTextField(notes, { notes = it }, label = "Notas", enabled = !busy, modifier = Modifier.fillMaxWidth())
                SwitchRow("Acepta comunicaciones de marketing", marketing, !busy) { marketing = it }
                // The active switch appears only when editing, which matches active being sent as
                // null on create.
                if (customer != null) SwitchRow("Activo", active, !busy) { active = it }
                // Delete is shown only when the caller passes onDelete.
                if (onDelete != null) {
                    TextButton(onClick = onDelete, enabled = !busy, modifier = Modifier.fillMaxWidth()) {
                        Text("Eliminar cliente", color = MaterialTheme.colorScheme.error)
                    }
                }
            }
        }
    }
}

@Composable
private fun SwitchRow(label: String, checked: Boolean, enabled: Boolean, onChange: (Boolean) -> Unit) {
    // The label takes all remaining width, so the switch sits at the end of the row.
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
        Switch(checked = checked, onCheckedChange = onChange, enabled = enabled)
    }
}
