/*
 * Compose dialogs for a reservations screen: creating, editing and rescheduling reservations,
 * enrolling people in a class session, creating or editing class sessions, and adding someone to a
 * waitlist. Each dialog keeps its form fields in remembered state and builds a request body or
 * argument list only when its primary button is pressed. It then hands that to a callback; the
 * caller supplies busy and error back in. The top helpers convert between ISO instants and local
 * date and "HH:mm" text, and FormActions, ErrorLine and PartyStepper give the forms a shared
 * footer, error line and party counter. CreateReservationDialog also loads free slots through
 * loadAvailability whenever the service, party size or day changes.
 */
package com.ixnetra.pos.ui.reservas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.AddWaitlistBody
import com.ixnetra.pos.core.model.AvailabilitySlot
import com.ixnetra.pos.core.model.ClassSession
import com.ixnetra.pos.core.model.CreateReservationBody
import com.ixnetra.pos.core.model.RescheduleBody
import com.ixnetra.pos.core.model.Reservation
import com.ixnetra.pos.core.model.ServiceOption
import com.ixnetra.pos.core.model.UpdateReservationBody
import com.ixnetra.pos.core.util.isoFromEpochMillis
import com.ixnetra.pos.core.util.localDayLabel
import com.ixnetra.pos.core.util.localMinutesIntoDay
import com.ixnetra.pos.core.util.localYmd
import com.ixnetra.pos.core.util.parseIsoMillis
import com.ixnetra.pos.designsystem.components.IxnetraDialog
import com.ixnetra.pos.designsystem.components.IxnetraPillTextField
import com.ixnetra.pos.designsystem.components.PrimaryButton
import com.ixnetra.pos.ui.checkout.PaymentSession
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId

/** "HH:mm" local de un instante ISO; vacío si no se puede leer. */
internal fun hhmm(iso: String?): String =
    parseIsoMillis(iso)?.let { localMinutesIntoDay(it) }?.let { "%02d:%02d".format(it / 60, it % 60) } ?: ""

/** Epoch millis de la fecha "aaaa-mm-dd" a la hora "hh:mm" locales; null si alguna no se lee. */
internal fun localMillis(date: String, time: String): Long? = runCatching {
    // Dates must be ISO "yyyy-mm-dd" and times two-digit "HH:mm" (for example "9:00" fails and
    // yields null), after trimming; any parse exception becomes null through runCatching, and the
    // result uses the device's default time zone.
    LocalDate.parse(date.trim()).atTime(LocalTime.parse(time.trim())).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
}.getOrNull()

/** Botones de pie de los formularios: "Cancelar" y la acción principal. */
@Composable
private fun FormActions(label: String, enabled: Boolean, busy: Boolean, onDismiss: () -> Unit, onConfirm: () -> Unit) {
    // While busy, "Cancelar" is disabled; the primary button gets enabled as given and shows
    // loading while busy.
    TextButton(onClick = onDismiss, enabled = !busy) { Text("Cancelar") }
    PrimaryButton(label, onClick = onConfirm, enabled = enabled, loading = busy)
}

@Composable
private fun ErrorLine(error: String?) {
    // With a null error nothing is drawn, not even the spacer, so the form keeps its height.
    if (error != null) {
        Spacer(Modifier.height(8.dp))
        Text(error, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
    }
}

/** Contador "Personas" con − / +, mínimo 1. */
@Composable
private fun PartyStepper(value: Int, enabled: Boolean, onChange: (Int) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text("Personas", Modifier.weight(1f))
        // The minus button is disabled at 1 and coerceAtLeast also keeps the value at 1 or more;
        // the plus button has no upper limit.
        TextButton(onClick = { onChange((value - 1).coerceAtLeast(1)) }, enabled = enabled && value > 1) { Text("−") }
        Text("$value")
        TextButton(onClick = { onChange(value + 1) }, enabled = enabled) { Text("+") }
    }
}

/**
 * Nueva reserva del día [dayMs]: datos del cliente, servicio (si el venue los tiene) y uno de los
 * horarios libres que da el servidor para ese servicio y grupo.
 */
@Composable
fun CreateReservationDialog(
    session: PaymentSession,
    services: List<ServiceOption>,
    dayMs: Long,
    busy: Boolean,
    error: String?,
    onDismiss: () -> Unit,
    onCreate: (CreateReservationBody) -> Unit,
) {
    val name = remember { mutableStateOf("") }
    val phone = remember { mutableStateOf("") }
    // The default party is 2 when there are no services and 1 when the venue offers services; the
    // value is only read at first composition.
    val party = remember { mutableStateOf(if (services.isEmpty()) 2 else 1) }
    val serviceId = remember { mutableStateOf<String?>(null) }
    val staffId = remember { mutableStateOf<String?>(null) }
    val slots = remember { mutableStateOf(emptyList<AvailabilitySlot>()) }
    val selectedSlot = remember { mutableStateOf<AvailabilitySlot?>(null) }
    val slotsError = remember { mutableStateOf<String?>(null) }
    // Recomputed on every recomposition; null until a service is chosen or if the chosen id is not
    // in the list.
    val selectedService = services.firstOrNull { it.id == serviceId.value }
    val needsService = services.isNotEmpty()
    // Keyed on service, party and day, so any change cancels a running load and starts a new one.
    LaunchedEffect(serviceId.value, party.value, dayMs) {
        // Venues with services make no request until one is chosen.
        if (needsService && serviceId.value == null) return@LaunchedEffect
        // The selection is cleared before loading so a slot picked for a previous service or party
        // size cannot be submitted.
        selectedSlot.value = null
        // An Ok result replaces the slot list and clears the slot error; any other result empties
        // the list and stores errorText for "Horarios".
        when (val res = loadAvailability(session, localYmd(dayMs), selectedService, false, party, serviceId, staffId)) {
            is ApiResult.Ok -> { slots.value = res.value; slotsError.value = null }
            else -> { slots.value = emptyList(); slotsError.value = errorText("Horarios", res) }
        }
    }
    // Read once per composition so the chips and the create action see the same selection.
    val slot = selectedSlot.value
    IxnetraDialog(
        title = "Nueva reserva",
        onDismiss = onDismiss,
        subtitle = localDayLabel(dayMs),
        actions = {
            FormActions("Crear", enabled = slot != null && name.value.isNotBlank(), busy = busy, onDismiss = onDismiss) {
                // The button is enabled only when slot is non-null, which the !! relies on.
                val start = parseIsoMillis(slot!!.startsAt)
                val end = parseIsoMillis(slot.endsAt)
                // Duration comes from the chosen service first, then from the slot length, then 60
                // minutes; for example, a slot of 19:00 to 20:30 with no service gives 5,400,000
                // ms / 60,000 = 90.
                val minutes = selectedService?.durationMinutes ?: if (start != null && end != null) ((end - start) / 60_000L).toInt() else 60
                onCreate(CreateReservationBody(
                    startsAt = slot.startsAt,
                    endsAt = slot.endsAt,
                    duration = minutes,
                    guestName = name.value.trim(),
                    guestPhone = phone.value.trim().ifBlank { null },
                    partySize = party.value,
                    productId = serviceId.value,
                ))
            }
        },
    ) {
        // Scrolls within the window, so the error line, "Crear" and "Cancelar" stay in view below it.
        Column(Modifier.weight(1f, fill = false).verticalScroll(rememberScrollState())) {
            IxnetraPillTextField(name.value, { name.value = it }, label = "Nombre")
            IxnetraPillTextField(phone.value, { phone.value = it }, label = "Teléfono", keyboardType = KeyboardType.Phone)
            PartyStepper(party.value, !busy) { party.value = it }
            if (needsService) {
                Text("Servicio", style = MaterialTheme.typography.labelMedium)
                LazyColumn(Modifier.heightIn(max = 160.dp)) {
                    // ServiceItemContent builds each row from the service list and the shared
                    // service, slot and slot-list states, and is invoked with this item scope and
                    // index.
                    items(services.size) { i -> ServiceItemContent(services, busy, serviceId, selectedSlot, slots)(this, i) }
                }
            }
            Spacer(Modifier.height(8.dp))
            Text("Horario", style = MaterialTheme.typography.labelMedium)
            // The prompt shows while a service is still needed; "Sin horarios" shows only for an
            // empty list with no load error, so a failed load shows just the error line.
            if (needsService && serviceId.value == null) {
                Text("Elige un servicio para ver los horarios.", style = MaterialTheme.typography.bodySmall)
            } else if (slots.value.isEmpty() && slotsError.value == null) {
                Text("Sin horarios este día.", style = MaterialTheme.typography.bodySmall)
            }
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Slots marked unavailable are shown but disabled; full slots get "(lleno)", and
                // selection is matched by equality with the current slot.
                slots.value.forEach { s ->
                    FilterChip(
                        selected = s == slot,
                        onClick = { selectedSlot.value = s },
                        enabled = !busy && s.available,
                        label = { Text(if (s.isFull) "${hhmm(s.startsAt)} (lleno)" else hhmm(s.startsAt)) },
                    )
                }
            }
        }
        // A slot loading error takes precedence over the error passed in by the caller.
        ErrorLine(slotsError.value ?: error)
    }
}

/** Editar nombre, teléfono, personas y notas de la reserva. */
@Composable
fun EditReservationDialog(r: Reservation, busy: Boolean, error: String?, onDismiss: () -> Unit, onSave: (UpdateReservationBody) -> Unit) {
    // Keyed on r.id so the fields reset when a different reservation is shown; the name falls back
    // to displayName when guestName is null.
    val name = remember(r.id) { mutableStateOf(r.guestName ?: r.displayName) }
    val phone = remember(r.id) { mutableStateOf(r.phone) }
    val party = remember(r.id) { mutableStateOf(r.partySize ?: 1) }
    val notes = remember(r.id) { mutableStateOf(r.specialRequests ?: "") }
    IxnetraDialog(
        title = "Editar reserva",
        onDismiss = onDismiss,
        actions = {
            FormActions("Guardar", enabled = name.value.isNotBlank(), busy = busy, onDismiss = onDismiss) {
                // Blank phone and notes are sent as null rather than empty strings.
                onSave(UpdateReservationBody(
                    guestName = name.value.trim(),
                    guestPhone = phone.value.trim().ifBlank { null },
                    partySize = party.value,
                    specialRequests = notes.value.trim().ifBlank { null },
                ))
            }
        },
    ) {
        IxnetraPillTextField(name.value, { name.value = it }, label = "Nombre")
        IxnetraPillTextField(phone.value, { phone.value = it }, label = "Teléfono", keyboardType = KeyboardType.Phone)
        PartyStepper(party.value, !busy) { party.value = it }
        IxnetraPillTextField(notes.value, { notes.value = it }, label = "Notas")
        ErrorLine(error)
    }
}

/** Mover la reserva a otra fecha y hora, con la misma duración; opcionalmente sobre el cupo. */
@Composable
fun RescheduleDialog(r: Reservation, busy: Boolean, error: String?, onDismiss: () -> Unit, onSave: (RescheduleBody) -> Unit) {
    val start = parseIsoMillis(r.startsAt)
    // Duration is end minus start when the end parses and is later than the start, otherwise
    // 5,400,000 ms (90 minutes); the new end keeps this length.
    val durationMs = start?.let { s -> parseIsoMillis(r.endsAt)?.takeIf { it > s }?.let { it - s } } ?: 5_400_000L
    // If the start cannot be read the date starts empty, so localMillis gives null and the button
    // stays disabled until a date is typed.
    val date = remember(r.id) { mutableStateOf(start?.let { localYmd(it) } ?: "") }
    val time = remember(r.id) { mutableStateOf(hhmm(r.startsAt)) }
    val overCapacity = remember(r.id) { mutableStateOf(false) }
    // Recomputed from the two text fields on each recomposition; null disables "Reagendar".
    val newStart = localMillis(date.value, time.value)
    IxnetraDialog(
        title = "Reagendar",
        onDismiss = onDismiss,
        subtitle = r.displayName,
        actions = {
            FormActions("Reagendar", enabled = newStart != null, busy = busy, onDismiss = onDismiss) {
                // takeIf sends allowOverCapacity as true or null, never false.
                onSave(RescheduleBody(
                    startsAt = isoFromEpochMillis(newStart!!),
                    endsAt = isoFromEpochMillis(newStart + durationMs),
                    allowOverCapacity = overCapacity.value.takeIf { it },
                ))
            }
        },
    ) {
        IxnetraPillTextField(date.value, { date.value = it }, label = "Fecha (aaaa-mm-dd)")
        IxnetraPillTextField(time.value, { time.value = it }, label = "Hora (hh:mm)")
        // The whole row is toggleable and the checkbox has no handler of its own, so taps anywhere
        // on the row flip the value once.
        Row(Modifier.toggleable(overCapacity.value, enabled = !busy) { overCapacity.value = it }, verticalAlignment = Alignment.CenterVertically) {
            Checkbox(checked = overCapacity.value, onCheckedChange = null, enabled = !busy)
            Text("Permitir sobrecupo")
        }
        ErrorLine(error)
    }
}

/** Inscribir a una persona en la clase; con la clase llena va a la lista de espera. */
@Composable
fun EnrollDialog(cls: ClassSession, busy: Boolean, error: String?, onDismiss: () -> Unit, onEnroll: (String, Int, Boolean) -> Unit) {
    val name = remember(cls.id) { mutableStateOf("") }
    val party = remember(cls.id) { mutableStateOf(1) }
    val walkIn = remember(cls.id) { mutableStateOf(false) }
    // A class counts as full at zero or fewer available places; this switches the title, button
    // label and notice, and hides the walk-in toggle.
    val full = cls.available <= 0
    // listOfNotNull drops a missing product name, but hhmm returns "" rather than null, so an
    // unreadable start still adds an empty part between separators.
    IxnetraDialog(
        title = if (full) "Clase llena" else "Inscribir",
        onDismiss = onDismiss,
        subtitle = listOfNotNull(cls.product?.name, hhmm(cls.startsAt), "${cls.enrolled}/${cls.capacity} inscritos").joinToString(" · "),
        actions = {
            FormActions(if (full) "Agregar a la espera" else "Inscribir", enabled = name.value.isNotBlank(), busy = busy, onDismiss = onDismiss) {
                // The name is passed as typed, without trimming, together with party size and the
                // walk-in flag.
                onEnroll(name.value, party.value, walkIn.value)
            }
        },
    ) {
        if (full) Text("No quedan lugares: la persona queda en la lista de espera.", style = MaterialTheme.typography.bodySmall)
        IxnetraPillTextField(name.value, { name.value = it }, label = "Nombre")
        PartyStepper(party.value, !busy) { party.value = it }
        if (!full) {
            Row(Modifier.toggleable(walkIn.value, enabled = !busy) { walkIn.value = it }, verticalAlignment = Alignment.CenterVertically) {
                Checkbox(checked = walkIn.value, onCheckedChange = null, enabled = !busy)
                Text("Llegó sin reserva (walk-in)")
            }
        }
        ErrorLine(error)
    }
}

/**
 * Nueva clase (producto de clase, hora, duración y cupo) o edición de [existing] (hora, duración,
 * cupo). [onSave] recibe producto, inicio y fin ISO y cupo (null = el del producto).
 */
@Composable
fun ClassSessionDialog(
    existing: ClassSession?,
    classOptions: List<ServiceOption>,
    dayMs: Long,
    busy: Boolean,
    error: String?,
    onDismiss: () -> Unit,
    onSave: (String, String, String, Int?) -> Unit,
) {
    // All form state is keyed on existing?.id, so switching between sessions, or to a new one (key
    // null), resets the fields.
    val productId = remember(existing?.id) { mutableStateOf(existing?.productId) }
    val start = parseIsoMillis(existing?.startsAt)
    val date = remember(existing?.id) { mutableStateOf(localYmd(start ?: dayMs)) }
    val time = remember(existing?.id) { mutableStateOf(existing?.let { hhmm(it.startsAt) } ?: "09:00") }
    val minutes = remember(existing?.id) {
        // Minutes come from the existing session's end minus start, for example 45 for a 45-minute
        // class; a new session or an unreadable time gives "60".
        val d = start?.let { s -> parseIsoMillis(existing?.endsAt)?.let { ((it - s) / 60_000L).toInt() } }
        mutableStateOf((d ?: 60).toString())
    }
    // A new class starts with a blank capacity, which maps to null and leaves the product's own
    // capacity in place.
    val capacity = remember(existing?.id) { mutableStateOf(existing?.capacity?.toString() ?: "") }
    val newStart = localMillis(date.value, time.value)
    // Duration must parse as an integer above zero; "0", "-5" or text give null and disable
    // saving.
    val dur = minutes.value.trim().toIntOrNull()?.takeIf { it > 0 }
    val cap = capacity.value.trim().toIntOrNull()
    // Capacity may be blank (sent as null) or a positive integer; "0" or "abc" make the form
    // invalid, as does a missing product.
    val valid = newStart != null && dur != null && productId.value != null && (capacity.value.isBlank() || (cap != null && cap > 0))
    IxnetraDialog(
        title = if (existing == null) "Nueva clase" else "Editar clase",
        onDismiss = onDismiss,
        subtitle = existing?.product?.name,
        actions = {
            FormActions("Guardar", enabled = valid, busy = busy, onDismiss = onDismiss) {
                // The end is start plus dur minutes in milliseconds; for example, 09:00 with "60"
                // ends at 10:00 local time.
                onSave(productId.value!!, isoFromEpochMillis(newStart!!), isoFromEpochMillis(newStart + dur!! * 60_000L), cap)
            }
        },
    ) {
        // The class picker appears only for new sessions; when editing, the productId from
        // existing is kept and cannot change here.
        if (existing == null) {
            Text("Clase", style = MaterialTheme.typography.labelMedium)
            LazyColumn(Modifier.heightIn(max = 160.dp)) {
                // CreateClassDialogItemContent builds each row from the options and the shared
                // productId state, and is invoked with this item scope and index.
                items(classOptions.size) { i -> CreateClassDialogItemContent(classOptions, busy, productId)(this, i) }
            }
        }
        IxnetraPillTextField(date.value, { date.value = it }, label = "Fecha (aaaa-mm-dd)")
        IxnetraPillTextField(time.value, { time.value = it }, label = "Hora (hh:mm)")
        IxnetraPillTextField(minutes.value, { minutes.value = it }, label = "Duración (min)", keyboardType = KeyboardType.Number)
        IxnetraPillTextField(capacity.value, { capacity.value = it }, label = "Cupo", keyboardType = KeyboardType.Number)
        ErrorLine(error)
    }
}

/** Agregar a alguien a la lista de espera para una hora del día [dayMs]. */
@Composable
fun AddWaitlistDialog(dayMs: Long, busy: Boolean, error: String?, onDismiss: () -> Unit, onSave: (AddWaitlistBody) -> Unit) {
    val name = remember { mutableStateOf("") }
    val phone = remember { mutableStateOf("") }
    val party = remember { mutableStateOf(2) }
    val time = remember { mutableStateOf("20:00") }
    // The desired time is the day from dayMs combined with the typed time, which defaults to
    // "20:00"; null disables "Agregar".
    val at = localMillis(localYmd(dayMs), time.value)
    IxnetraDialog(
        title = "Agregar a la espera",
        onDismiss = onDismiss,
        subtitle = localDayLabel(dayMs),
        actions = {
            FormActions("Agregar", enabled = at != null && name.value.isNotBlank(), busy = busy, onDismiss = onDismiss) {
                // Only a desired start is sent, with no end or duration; a blank phone becomes
                // null.
                onSave(AddWaitlistBody(
                    desiredStartAt = isoFromEpochMillis(at!!),
                    guestName = name.value.trim(),
                    guestPhone = phone.value.trim().ifBlank { null },
                    partySize = party.value,
                ))
            }
        },
    ) {
        IxnetraPillTextField(name.value, { name.value = it }, label = "Nombre")
        IxnetraPillTextField(phone.value, { phone.value = it }, label = "Teléfono", keyboardType = KeyboardType.Phone)
        PartyStepper(party.value, !busy) { party.value = it }
        IxnetraPillTextField(time.value, { time.value = it }, label = "Hora (hh:mm)")
        ErrorLine(error)
    }
}
