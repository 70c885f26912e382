/*
 * Runs the reservations tab. It holds the selected day, view mode, loaded lists and dialog flags
 * in remembered Compose state, reloads them all through loadReservationsScreen whenever the venue,
 * view or day changes, and draws the matching calendar or list. Actions follow one shared pattern:
 * turn a busy flag on, run the API call on Dispatchers.IO, then either reload everything on
 * success or write an errorText message on failure, and finally turn busy off. Screen actions
 * (act) use busy and error, while forms (dialogAct) use dialogBusy and dialogError, so a form's
 * failure stays inside that open form. The same remembered MutableState instances must be passed
 * through every helper, or a reload writes into state the screen never reads.
 */
package com.ixnetra.pos.ui.reservas

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.api.reservationBusinessError
import com.ixnetra.pos.core.auth.Permissions
import com.ixnetra.pos.core.model.AddWaitlistBody
import com.ixnetra.pos.core.model.ClassSession
import com.ixnetra.pos.core.model.CreateClassSessionBody
import com.ixnetra.pos.core.model.UpdateClassSessionBody
import com.ixnetra.pos.core.model.PromoteWaitlistBody
import com.ixnetra.pos.core.model.Reservation
import com.ixnetra.pos.core.model.ServiceOption
import com.ixnetra.pos.core.model.WaitlistEntry
import com.ixnetra.pos.core.printing.PosSettings
import com.ixnetra.pos.core.util.isoFromEpochMillis
import com.ixnetra.pos.core.util.localDateTimeLabel
import com.ixnetra.pos.core.util.localDayLabel
import com.ixnetra.pos.core.util.nowEpochMillis
import com.ixnetra.pos.core.util.parseIsoMillis
import com.ixnetra.pos.core.util.startOfDayMillis
import com.ixnetra.pos.designsystem.components.PrimaryButton
import com.ixnetra.pos.designsystem.theme.IxnetraTheme
import com.ixnetra.pos.ui.checkout.PaymentSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.time.DayOfWeek
import java.time.Instant
import java.time.ZoneId

/** Un día en milisegundos. */
internal const val DAY_MS = 86_400_000L

/** Instante ISO-8601 (UTC) de estos epoch millis. */
internal fun Long.isoFromMillis(): String = isoFromEpochMillis(this)

/** Medianoche local del día guardado. */
internal fun MutableState<Long>.resolveActiveDay(): Long = startOfDayMillis(value)

/** Inicio de la semana guardada (medianoche local). */
internal fun MutableState<Long>.resolveWeekStartMillis(): Long = startOfDayMillis(value)

/** Lunes 00:00 local de la semana del instante. */
internal fun weekStartOf(ms: Long): Long {
    // The device's default zone sets where the week starts, so the boundary follows the local
    // clock, not UTC.
    val zone = ZoneId.systemDefault()
    val day = Instant.ofEpochMilli(ms).atZone(zone).toLocalDate()
    // dayOfWeek.value runs from 1 (Monday) to 7 (Sunday), so the difference is the number of days
    // since Monday: a Thursday steps back 3 days, a Sunday 6, a Monday 0. atStartOfDay then gives
    // that Monday's local midnight.
    return day.minusDays((day.dayOfWeek.value - DayOfWeek.MONDAY.value).toLong()).atStartOfDay(zone).toInstant().toEpochMilli()
}

/** Marca la carga en curso y limpia el error anterior. */
internal fun loadingRes(loading: MutableState<Boolean>, error: MutableState<String?>) {
    // Clearing the error here stops a message from an earlier load from staying on screen during
    // the new one.
    loading.value = true
    error.value = null
}

/** Aplica el resultado de una carga: [ok] con el valor, o el mensaje de error; siempre apaga [loading]. */
internal fun <T> loadingOk(data: ApiResult<T>, ok: (T) -> Unit, loading: MutableState<Boolean>, error: MutableState<String?>) {
    // ok runs only on Ok, so on a failure the lists keep what they held before. For example, an
    // HttpError with code 500 sets "No se pudo cargar (500)".
    when (data) {
        is ApiResult.Ok -> ok(data.value)
        is ApiResult.HttpError -> error.value = "No se pudo cargar (${data.code})"
        is ApiResult.NetworkError -> error.value = "Sin conexión"
    }
    // loading is cleared after every branch, so the progress bar goes away on failure as well as
    // on success.
    loading.value = false
}

/** Lista de espera del venue; si falla se queda la anterior. */
internal suspend fun loadWaitlist(s: PaymentSession, waitlist: MutableState<List<WaitlistEntry>>) {
    (s.api.listWaitlist(s.venue.id, s.token) as? ApiResult.Ok)?.let { waitlist.value = it.value }
}

/** Mensaje de un error de servidor: el de negocio si lo trae, si no "[label]: no se pudo (código)". */
internal fun errorText(label: String, res: ApiResult<*>): String? = when (res) {
    is ApiResult.Ok -> null
    is ApiResult.HttpError -> res.reservationBusinessError()?.message?.let { "$label: $it" } ?: "$label: no se pudo (${res.code})"
    is ApiResult.NetworkError -> "Sin conexión"
}

/**
 * Acción de la pantalla: corre [call] con [busy] encendido; al éxito recarga la vista, al fallar
 * deja el mensaje en [error].
 */
internal fun act(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
    classProducts: List<ServiceOption>,
    loading: MutableState<Boolean>,
    viewMode: MutableState<ResvView>,
    session: PaymentSession,
    waitlist: MutableState<List<WaitlistEntry>>,
    weekStartMillis: MutableState<Long>,
    weekList: MutableState<List<Reservation>>,
    dayMillis: MutableState<Long>,
    classes: MutableState<List<ClassSession>>,
    list: MutableState<List<Reservation>>,
    label: String,
    call: suspend () -> ApiResult<*>,
) {
    // busy is set before the coroutine starts, so the buttons turn off on the next recomposition
    // even before the request is sent.
    busy.value = true
    scope.launch {
        // Only the call itself runs on the IO dispatcher. The result is handled and state is
        // written back in the scope's own context.
        val res = withContext(Dispatchers.IO) { call() }
        if (res is ApiResult.Ok) {
            // Success reloads the whole screen, not just the changed item, so the day, week, class
            // and waitlist views all refresh together.
            loadReservationsScreen(classProducts, loading, error, viewMode, session, waitlist, weekStartMillis, weekList, dayMillis, classes, list)
        } else {
            // Through errorText, a 409 with the label "Promover" and no business message becomes
            // "Promover: no se pudo (409)". A business message becomes "Promover: <message>", and
            // a network failure becomes "Sin conexión". No reload runs, so the lists keep their
            // previous content.
            error.value = errorText(label, res)
        }
        // busy is cleared only after the reload call returns, so buttons stay off until fresh data
        // is in place.
        busy.value = false
    }
}

/** Cancela la sesión de clase [sessionId]. */
internal fun cancelSession(
    scope: CoroutineScope, busy: MutableState<Boolean>, error: MutableState<String?>, session: PaymentSession,
    classProducts: List<ServiceOption>, loading: MutableState<Boolean>, viewMode: MutableState<ResvView>,
    waitlist: MutableState<List<WaitlistEntry>>, weekStartMillis: MutableState<Long>, weekList: MutableState<List<Reservation>>,
    dayMillis: MutableState<Long>, classes: MutableState<List<ClassSession>>, list: MutableState<List<Reservation>>,
    sessionId: String,
) = act(scope, busy, error, classProducts, loading, viewMode, session, waitlist, weekStartMillis, weekList, dayMillis, classes, list,
    "Cancelar clase") { session.api.cancelClassSession(session.venue.id, sessionId, session.token) }

/** Pasa la entrada de la lista de espera a reserva, a la hora que pidió. */
internal fun promoteEntry(
    scope: CoroutineScope, busy: MutableState<Boolean>, error: MutableState<String?>, session: PaymentSession,
    classProducts: List<ServiceOption>, loading: MutableState<Boolean>, viewMode: MutableState<ResvView>,
    waitlist: MutableState<List<WaitlistEntry>>, weekStartMillis: MutableState<Long>, weekList: MutableState<List<Reservation>>,
    dayMillis: MutableState<Long>, classes: MutableState<List<ClassSession>>, list: MutableState<List<Reservation>>,
    entry: WaitlistEntry,
) = act(scope, busy, error, classProducts, loading, viewMode, session, waitlist, weekStartMillis, weekList, dayMillis, classes, list,
    "Promover") { session.api.promoteWaitlist(session.venue.id, entry.id, session.token, PromoteWaitlistBody(startsAt = entry.desiredStartAt)) }

/** Quita al asistente [rid] de la clase [classId]. */
internal fun removeAttendee(
    scope: CoroutineScope, busy: MutableState<Boolean>, error: MutableState<String?>, session: PaymentSession,
    classProducts: List<ServiceOption>, loading: MutableState<Boolean>, viewMode: MutableState<ResvView>,
    waitlist: MutableState<List<WaitlistEntry>>, weekStartMillis: MutableState<Long>, weekList: MutableState<List<Reservation>>,
    dayMillis: MutableState<Long>, classes: MutableState<List<ClassSession>>, list: MutableState<List<Reservation>>,
    classId: String, rid: String,
) = act(scope, busy, error, classProducts, loading, viewMode, session, waitlist, weekStartMillis, weekList, dayMillis, classes, list,
    "Quitar") { session.api.removeClassAttendee(session.venue.id, classId, rid, session.token) }

/** Quita la entrada [entryId] de la lista de espera. */
internal fun removeWaitlistEntry(
    scope: CoroutineScope, busy: MutableState<Boolean>, error: MutableState<String?>, session: PaymentSession,
    classProducts: List<ServiceOption>, loading: MutableState<Boolean>, viewMode: MutableState<ResvView>,
    waitlist: MutableState<List<WaitlistEntry>>, weekStartMillis: MutableState<Long>, weekList: MutableState<List<Reservation>>,
    dayMillis: MutableState<Long>, classes: MutableState<List<ClassSession>>, list: MutableState<List<Reservation>>,
    entryId: String,
) = act(scope, busy, error, classProducts, loading, viewMode, session, waitlist, weekStartMillis, weekList, dayMillis, classes, list,
    "Quitar de la espera") { session.api.removeWaitlist(session.venue.id, entryId, session.token) }

/**
 * Pestaña Citas / Reservas: vistas día, semana, lista, clases y lista de espera del venue, con
 * las fichas y diálogos de cada acción. [label] es el nombre de la pestaña; [serviceOptions] los
 * servicios que se pueden reservar y [classCatalogOptions] los productos de clase.
 */
@Composable
fun ReservationsScreen(
    session: PaymentSession,
    label: String,
    serviceOptions: List<ServiceOption>,
    classCatalogOptions: List<ServiceOption>,
    settings: PosSettings,
    onSettingsChange: (PosSettings) -> Unit,
    openUrl: (String) -> Unit,
) {
    // The scope belongs to this composition, so coroutines started by act and dialogAct are
    // cancelled when the screen leaves it.
    val scope = rememberCoroutineScope()
    val classProducts = classCatalogOptions
    val loading = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }
    val viewMode = remember { mutableStateOf(ResvView.DAY) }
    // dayMillis is always kept at a local midnight. Every change to it goes through
    // startOfDayMillis or comes from WeekCalendar's day tap.
    val dayMillis = remember { mutableStateOf(startOfDayMillis(nowEpochMillis())) }
    // This only sets the first value. The LaunchedEffect below recomputes it whenever the day
    // changes.
    val weekStartMillis = remember { mutableStateOf(weekStartOf(dayMillis.value)) }
    val list = remember { mutableStateOf(emptyList<Reservation>()) }
    val weekList = remember { mutableStateOf(emptyList<Reservation>()) }
    val classes = remember { mutableStateOf(emptyList<ClassSession>()) }
    val waitlist = remember { mutableStateOf(emptyList<WaitlistEntry>()) }
    // Diálogos: ficha abierta (por id, para verla al día tras recargar) y formularios.
    val openResvId = remember { mutableStateOf<String?>(null) }
    val openClassId = remember { mutableStateOf<String?>(null) }
    // Every form shares this busy flag and error, and openDialog resets both, so a new form never
    // starts with another form's message.
    val dialogBusy = remember { mutableStateOf(false) }
    val dialogError = remember { mutableStateOf<String?>(null) }
    val showCreate = remember { mutableStateOf(false) }
    val editingResv = remember { mutableStateOf<Reservation?>(null) }
    val rescheduling = remember { mutableStateOf<Reservation?>(null) }
    val enrolling = remember { mutableStateOf<ClassSession?>(null) }
    val editingClass = remember { mutableStateOf<ClassSession?>(null) }
    val creatingClass = remember { mutableStateOf(false) }
    val addingWaitlist = remember { mutableStateOf(false) }
    // canManage decides whether "Nueva clase" is offered and is handed to ClassDetailDialog for
    // its management actions.
    val canManage = Permissions.canReservations(session.role)

    // The same state objects are captured here, so the effect and dialogAct reload into exactly
    // the state this screen draws.
    val reloadAll: suspend () -> Unit = {
        loadReservationsScreen(classProducts, loading, error, viewMode, session, waitlist, weekStartMillis, weekList, dayMillis, classes, list)
    }
    // A change to any of these keys cancels the running effect and starts it again. Switching
    // views, moving the day or changing venue therefore always reloads.
    LaunchedEffect(session.venue.id, viewMode.value, dayMillis.value) {
        // The week start is set before reloading so the week fetch uses the new day's week. For
        // example, a Wednesday gives that week's Monday.
        weekStartMillis.value = weekStartOf(dayMillis.value)
        reloadAll()
    }
    // The handler is rebuilt only when session changes. The states it receives are remembered, so
    // they stay the same instances across recompositions.
    val markArrived = remember(session) {
        MarkArrivedHandler(session, scope, busy, error, classProducts, loading, viewMode, waitlist, weekStartMillis, weekList, dayMillis, classes, list)
    }
    val markNoShow = remember(session) {
        MarkNoShowHandler(session, scope, busy, error, classProducts, loading, viewMode, waitlist, weekStartMillis, weekList, dayMillis, classes, list)
    }
    /** Acción de un formulario: al éxito lo cierra con [onDone] y recarga; si falla, el mensaje queda en él. */
    fun dialogAct(label: String, onDone: () -> Unit, call: suspend () -> ApiResult<*>) {
        // The old form error is cleared before the request, so a retry doesn't show the previous
        // failure while it runs.
        dialogBusy.value = true
        dialogError.value = null
        scope.launch {
            val res = withContext(Dispatchers.IO) { call() }
            if (res is ApiResult.Ok) {
                // The form closes before the reload so it disappears right away. On failure it
                // stays open and shows dialogError.
                onDone()
                reloadAll()
            } else {
                dialogError.value = errorText(label, res)
            }
            dialogBusy.value = false
        }
    }
    // busy and error are reset before the target flag is set, so the form opens ready to use with
    // no old message.
    fun openDialog(target: () -> Unit) {
        dialogBusy.value = false
        dialogError.value = null
        target()
    }

    Column(Modifier.fillMaxSize().padding(IxnetraTheme.spacing.lg)) {
        // Dismissing the banner stores the flag through a copy of settings, so the choice is kept
        // by whoever owns PosSettings.
        ReservationsOnboardingBanner(
            dismissed = settings.reservationsOnboardingDismissed,
            venueSlug = session.venue.id,
            onDismiss = { onSettingsChange(settings.copy(reservationsOnboardingDismissed = true)) },
            openUrl = openUrl,
        )
        Spacer(Modifier.height(IxnetraTheme.spacing.sm))
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm)) {
            Text(label, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.weight(1f))
            // Each chip only sets viewMode; the LaunchedEffect keyed on viewMode does the reload.
            listOf(ResvView.DAY to "Día", ResvView.WEEK to "Semana", ResvView.LIST to "Lista", ResvView.CLASSES to "Clases", ResvView.WAITLIST to "Espera")
                .forEach { (v, text) -> FilterChip(selected = viewMode.value == v, onClick = { viewMode.value = v }, label = { Text(text) }) }
        }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.xs)) {
            // Día y clases avanzan de a un día; semana y lista de a siete.
            val step = if (viewMode.value == ResvView.WEEK || viewMode.value == ResvView.LIST) 7 * DAY_MS else DAY_MS
            // Half a day is added before snapping to midnight, so a 23- or 25-hour day still lands
            // on the intended date. From midnight, minus 24 hours plus 12 gives noon of the
            // previous day, which snaps to that day's midnight.
            TextButton(onClick = { dayMillis.value = startOfDayMillis(dayMillis.value - step + DAY_MS / 2) }) { Text("‹ Anterior") }
            TextButton(onClick = { dayMillis.value = startOfDayMillis(nowEpochMillis()) }) { Text("Hoy") }
            TextButton(onClick = { dayMillis.value = startOfDayMillis(dayMillis.value + step + DAY_MS / 2) }) { Text("Siguiente ›") }
            // In week and list views the title uses weekStartMillis, which the effect keeps in
            // line with dayMillis.
            Text(
                if (step == DAY_MS) localDayLabel(dayMillis.value) else "Semana del ${localDayLabel(weekStartMillis.value)}",
                style = MaterialTheme.typography.titleSmall,
            )
            Spacer(Modifier.weight(1f))
            // The main button depends on the view. Classes offers "Nueva clase" only with
            // canManage and at least one class product, the waitlist view adds to the waitlist,
            // and every other view creates a reservation.
            when (viewMode.value) {
                ResvView.CLASSES -> if (canManage && classProducts.isNotEmpty()) {
                    PrimaryButton("Nueva clase", onClick = { openDialog { creatingClass.value = true } })
                }
                ResvView.WAITLIST -> PrimaryButton("Agregar a la espera", onClick = { openDialog { addingWaitlist.value = true } })
                else -> PrimaryButton("Nueva reserva", onClick = { openDialog { showCreate.value = true } })
            }
        }
        if (loading.value) LinearProgressIndicator(Modifier.fillMaxWidth())
        error.value?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
        Spacer(Modifier.height(IxnetraTheme.spacing.sm))

        // Only the id is stored, so the detail dialogs below look the item up again in the freshly
        // loaded lists.
        val onItemClick: (CalendarItem) -> Unit = { item ->
            when (item) {
                is CalendarItem.Resv -> openResvId.value = item.reservation.id
                is CalendarItem.Cls -> openClassId.value = item.session.id
            }
        }
        // weight(1f) lets the active view take all the height left under the header rows.
        val body = Modifier.fillMaxWidth().weight(1f)
        when (viewMode.value) {
            ResvView.DAY -> {
                // calendarItems splits the day's reservations and classes into two parts. The
                // second part goes to DayCalendar as sinHora.
                val (items, sinHora) = calendarItems(list.value, classes.value)
                val now = nowEpochMillis()
                DayCalendar(
                    items = items,
                    sinHora = sinHora,
                    nowMs = now.takeIf { startOfDayMillis(it) == dayMillis.value },
                    onItemClick = onItemClick,
                    onEmptySlotClick = { openDialog { showCreate.value = true } },
                    modifier = body,
                )
            }
            // The week view draws weekList with only the first part of calendarItems. Tapping a
            // day opens it in the day view, and that change triggers the effect again.
            ResvView.WEEK -> WeekCalendar(
                weekStartMs = weekStartMillis.value,
                items = calendarItems(weekList.value, classes.value).first,
                nowMs = nowEpochMillis(),
                onItemClick = onItemClick,
                onDayClick = { d -> dayMillis.value = d; viewMode.value = ResvView.DAY },
                modifier = body,
            )
            // The list view shows the reservations in weekList, keyed by id so rows keep their
            // identity across reloads.
            ResvView.LIST -> LazyColumn(body) {
                if (weekList.value.isEmpty()) item { Text("Sin reservas esta semana.", color = MaterialTheme.colorScheme.onSurfaceVariant) }
                items(weekList.value, key = { it.id }) { r ->
                    Row(
                        Modifier.fillMaxWidth().clickable { openResvId.value = r.id }.padding(vertical = IxnetraTheme.spacing.sm),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm),
                    ) {
                        // A missing start, or one that parseIsoMillis returns null for, shows "Sin
                        // hora".
                        Text(parseIsoMillis(r.startsAt)?.let { localDateTimeLabel(it) } ?: "Sin hora", style = MaterialTheme.typography.bodySmall)
                        Text(r.displayName, Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
                        r.partySize?.let { Text("$it pers.", style = MaterialTheme.typography.bodySmall) }
                        StatusChip(status = r.status)
                    }
                }
            }
            ResvView.CLASSES -> LazyColumn(body, verticalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm)) {
                if (classes.value.isEmpty()) item { Text("Sin clases este día.", color = MaterialTheme.colorScheme.onSurfaceVariant) }
                val shown = classes.value
                // Items are indexed, and the key is read through the index.
                // ClassSessionItemContent returns a lambda, which is called right away with this
                // item scope and the index.
                items(shown.size, key = { shown[it].id }) { i ->
                    ClassSessionItemContent(
                        shown, session, scope, classProducts, busy, dialogBusy, dialogError, enrolling, error, loading,
                        viewMode, waitlist, weekStartMillis, weekList, dayMillis, classes, list, editingClass,
                    )(this, i)
                }
            }
            ResvView.WAITLIST -> LazyColumn(body) {
                if (waitlist.value.isEmpty()) item { Text("Nadie en lista de espera.", color = MaterialTheme.colorScheme.onSurfaceVariant) }
                items(waitlist.value, key = { it.id }) { e ->
                    WaitlistRow(
                        e = e,
                        busy = busy.value,
                        onPromote = PromoteWaitlistEntry(e, scope, busy, error, session, classProducts, loading, viewMode, waitlist, weekStartMillis, weekList, dayMillis, classes, list),
                        onCancelEntry = RemoveWaitlistEntry(e, scope, busy, error, session, classProducts, loading, viewMode, waitlist, weekStartMillis, weekList, dayMillis, classes, list),
                    )
                }
            }
        }
    }

    // ── Fichas ──
    openResvId.value?.let { id -> (list.value + weekList.value).firstOrNull { it.id == id } }?.let { r ->
        fun status(label: String, call: suspend () -> ApiResult<*>) =
            act(scope, busy, error, classProducts, loading, viewMode, session, waitlist, weekStartMillis, weekList, dayMillis, classes, list, label, call)
        // r is found by looking up openResvId in the day list and then the week list, so the
        // dialog shows fresh data after a reload. If neither list holds it, nothing is drawn while
        // the id stays set. Confirm, complete and cancel go through act. Reschedule and edit close
        // the detail before opening their form.
        ReservationDetailDialog(
            r = r,
            busy = busy.value,
            onConfirm = { status("Confirmar") { confirmReservation(session, r) } },
            onCheckIn = { markArrived(r.id) },
            onComplete = { status("Completar") { completeReservation(session, r) } },
            onNoShow = { markNoShow(r.id) },
            onReschedule = { openResvId.value = null; openDialog { rescheduling.value = r } },
            onEdit = { openResvId.value = null; openDialog { editingResv.value = r } },
            onCancel = { status("Cancelar") { cancelReservationFor(session, r) } },
            onDismiss = { openResvId.value = null },
        )
    }
    // The class detail is looked up by id in classes. Enroll and edit close it first and then
    // reset the shared form state before opening their form.
    openClassId.value?.let { id -> classes.value.firstOrNull { it.id == id } }?.let { cls ->
        ClassDetailDialog(
            cls = cls,
            busy = busy.value,
            canManage = canManage,
            onEnroll = { openClassId.value = null; EnrollmentDialogReset(cls, dialogBusy, dialogError, enrolling)() },
            onRemoveAttendee = RemoveAttendee(cls, scope, busy, error, session, classProducts, loading, viewMode, waitlist, weekStartMillis, weekList, dayMillis, classes, list),
            onCheckInAttendee = markArrived,
            onNoShowAttendee = markNoShow,
            onEdit = { openClassId.value = null; ResetDialogAction(cls, dialogBusy, dialogError, editingClass)() },
            onCancelSession = CancelSessionAction(cls, scope, busy, error, session, classProducts, loading, viewMode, waitlist, weekStartMillis, weekList, dayMillis, classes, list),
            onDismiss = { openClassId.value = null },
        )
    }

    // ── Formularios ──
    if (showCreate.value) {
        // dayMs sets the form's starting day to the one being viewed. Creation runs
        // CreateReservationJob rather than dialogAct, with busy and error set here before launch.
        CreateReservationDialog(
            session = session,
            services = serviceOptions,
            dayMs = dayMillis.value,
            busy = dialogBusy.value,
            error = dialogError.value,
            onDismiss = { showCreate.value = false },
            onCreate = { body ->
                dialogBusy.value = true
                dialogError.value = null
                val job = CreateReservationJob(session, body, showCreate, classProducts, loading, error, viewMode, waitlist,
                    weekStartMillis, weekList, dayMillis, classes, list, dialogError, dialogBusy)
                scope.launch { with(job) { run() } }
            },
        )
    }
    // This path sets dialogBusy but doesn't clear dialogError before launching.
    // saveEditedReservation receives editingResv, dialogError and dialogBusy along with the reload
    // state.
    editingResv.value?.let { r ->
        EditReservationDialog(r, dialogBusy.value, dialogError.value, onDismiss = { editingResv.value = null }) { body ->
            dialogBusy.value = true
            scope.launch {
                saveEditedReservation(session, r, body, editingResv, classProducts, loading, error, viewMode, waitlist,
                    weekStartMillis, weekList, dayMillis, classes, list, dialogError, dialogBusy)
            }
        }
    }
    // Same shape as editing: RescheduleDialog's body goes to rescheduleReservation with the
    // rescheduling flag and the shared form state.
    rescheduling.value?.let { r ->
        RescheduleDialog(r, dialogBusy.value, dialogError.value, onDismiss = { rescheduling.value = null }) { body ->
            dialogBusy.value = true
            scope.launch {
                rescheduleReservation(session, r, body, rescheduling, classProducts, loading, error, viewMode, waitlist,
                    weekStartMillis, weekList, dayMillis, classes, list, dialogError, dialogBusy)
            }
        }
    }
    enrolling.value?.let { cls ->
        EnrollDialog(cls, dialogBusy.value, dialogError.value, onDismiss = { enrolling.value = null }) { name, party, walkIn ->
            // Con la clase llena la persona va a la lista de espera, a la hora de la clase.
            if (cls.available <= 0) {
                // A full class adds a waitlist entry at the class start time, or at the viewed
                // day's midnight if startsAt is null. The name is trimmed, and the notes carry the
                // product name, or productId when the product is missing.
                val body = AddWaitlistBody(desiredStartAt = cls.startsAt ?: isoFromEpochMillis(dayMillis.value),
                    guestName = name.trim(), partySize = party, notes = "Clase: ${cls.product?.name ?: cls.productId}")
                dialogAct("Lista de espera", { enrolling.value = null }) { session.api.addToWaitlist(session.venue.id, session.token, body) }
            } else {
                dialogAct("Inscribir", { enrolling.value = null }) {
                    // A fresh, unremembered state is passed as the last argument for each submit.
                    session.addAttendeeRequest(cls, name, party, walkIn, mutableStateOf(null))
                }
            }
        }
    }
    // One dialog serves both cases: existing is null when creating and holds the session when
    // editing.
    if (creatingClass.value || editingClass.value != null) {
        val existing = editingClass.value
        ClassSessionDialog(existing, classProducts, dayMillis.value, dialogBusy.value, dialogError.value,
            onDismiss = { creatingClass.value = false; editingClass.value = null },
        ) { productId, startsAt, endsAt, capacity ->
            val done = { creatingClass.value = false; editingClass.value = null }
            if (existing == null) {
                val body = CreateClassSessionBody(productId = productId, startsAt = startsAt, endsAt = endsAt, capacity = capacity)
                dialogAct("Nueva clase", done) { session.api.createClassSession(session.venue.id, session.token, body) }
            } else {
                // The update body has no productId, so editing a class can change its times and
                // capacity but not its product.
                val body = UpdateClassSessionBody(startsAt = startsAt, endsAt = endsAt, capacity = capacity)
                dialogAct("Editar clase", done) { session.api.updateClassSession(session.venue.id, existing.id, session.token, body) }
            }
        }
    }
    if (addingWaitlist.value) {
        // The form passes a ready AddWaitlistBody, and a successful add closes it and reloads,
        // which also refreshes the waitlist view.
        AddWaitlistDialog(dayMillis.value, dialogBusy.value, dialogError.value, onDismiss = { addingWaitlist.value = false }) { body ->
            dialogAct("Lista de espera", { addingWaitlist.value = false }) { session.api.addToWaitlist(session.venue.id, session.token, body) }
        }
    }
}
