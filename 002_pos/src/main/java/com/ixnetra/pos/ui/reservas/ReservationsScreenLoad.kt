package com.ixnetra.pos.ui.reservas

import androidx.compose.runtime.MutableState

import com.ixnetra.pos.core.model.ClassSession
import com.ixnetra.pos.core.model.Reservation
import com.ixnetra.pos.core.model.ServiceOption
import com.ixnetra.pos.core.model.WaitlistEntry
import com.ixnetra.pos.ui.checkout.PaymentSession

import kotlinx.coroutines.CoroutineScope

/** Recarga los datos de la pantalla de reservas según la vista activa. */
suspend fun loadReservationsScreen(
  classProducts: List<ServiceOption>,
  loading: MutableState<Boolean>,
  error: MutableState<String?>,
  viewMode: MutableState<ResvView>,
  s: PaymentSession?,
  waitlist: MutableState<List<WaitlistEntry>>,
  weekStartMillis: MutableState<Long>,
  weekList: MutableState<List<Reservation>>,
  dayMillis: MutableState<Long>,
  classes: MutableState<List<ClassSession>>,
  list: MutableState<List<Reservation>>,
) {
  // loadingRes runs before the session check; when s is null nothing is fetched and loading is
  // cleared again.
  loadingRes(loading = loading, error = error)
  val sess = s ?: run { loading.value = false; return }
  // The waitlist is loaded for every view, ahead of the view-specific fetch; the class products
  // come from the catalog (classProducts).
  loadWaitlist(s = sess, waitlist = waitlist)
  when (viewMode.value) {
    // The week calendar and the list both show the 7 days from the week start.
    ResvView.WEEK, ResvView.LIST -> {
      val activeWeekStart = weekStartMillis.resolveWeekStartMillis()
      // The week end is exclusive: start plus 7 days = 604,800,000 ms, sent as dateLtIso.
      val activeWeekEnd = activeWeekStart + 7 * DAY_MS
      val activeWeekStartIso = activeWeekStart.isoFromMillis()
      val activeWeekEndIso = activeWeekEnd.isoFromMillis()
      val r = sess.api.listReservations(
        venueId = sess.venue.id,
        token = sess.token,
        dateFrom = activeWeekStartIso,
        dateTo = activeWeekEndIso,
      )
      // Weekly results go into weekList, leaving list untouched.
      loadingOk(data = r, ok = { d -> weekList.value = d.data }, loading = loading, error = error)
      // The week's classes, for their blocks on the calendar.
      loadingOk(sess.api.listClassSessions(sess.venue.id, sess.token, activeWeekStartIso, activeWeekEndIso), { d -> classes.value = d }, loading, error)
    }
    ResvView.CLASSES -> {
      loadingOk(
        data = sess.api.listClassSessions(
          venueId = sess.venue.id,
          token = sess.token,
          dateFrom = dayMillis.resolveActiveDay().isoFromMillis(),
          dateTo = (dayMillis.resolveActiveDay() + DAY_MS).isoFromMillis(),
        ),
        ok = { d -> classes.value = d },
        loading = loading,
        error = error,
      )
    }
    else -> {
      // Any other view loads the active day's reservations into list, and its classes.
      val dayStartIso = dayMillis.resolveActiveDay().isoFromMillis()
      val dayEndIso = (dayMillis.resolveActiveDay() + DAY_MS).isoFromMillis()
      val r = sess.api.listReservations(
        venueId = sess.venue.id,
        token = sess.token,
        dateFrom = dayStartIso,
        dateTo = dayEndIso,
      )
      loadingOk(data = r, ok = { d -> list.value = d.data }, loading = loading, error = error)
      loadingOk(sess.api.listClassSessions(sess.venue.id, sess.token, dayStartIso, dayEndIso), { d -> classes.value = d }, loading, error)
    }
  }
}

/** Bloque de corrutina que recarga la pantalla de reservas con el estado recibido. */
fun reloadReservationsBlock(
  classProducts: List<ServiceOption>,
  loading: MutableState<Boolean>,
  error: MutableState<String?>,
  viewMode: MutableState<ResvView>,
  s: PaymentSession?,
  waitlist: MutableState<List<WaitlistEntry>>,
  weekStartMillis: MutableState<Long>,
  weekList: MutableState<List<Reservation>>,
  dayMillis: MutableState<Long>,
  classes: MutableState<List<ClassSession>>,
  list: MutableState<List<Reservation>>,
): suspend CoroutineScope.() -> Unit = {
  loadReservationsScreen(
    classProducts,
    loading,
    error,
    viewMode,
    s,
    waitlist,
    weekStartMillis,
    weekList,
    dayMillis,
    classes,
    list,
  )
}
