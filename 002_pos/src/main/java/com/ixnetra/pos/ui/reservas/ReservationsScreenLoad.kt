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
  // loadingRes runs before the session check, so it still applies when s is null and nothing is
  // fetched.
  loadingRes(loading = loading, error = error)
  val sess = s ?: return
  // Class products and the waitlist are loaded for every view, ahead of the view-specific fetch.
  viewMode.loadClassProducts(sess)
  viewMode.loadWaitlist(s = sess, waitlist = waitlist)
  when (viewMode.valueOf()) {
    ResvView.LISTA -> {
      val activeWeekStart = weekStartMillis.resolveWeekStartMillis(list = list)
      // The week end is exclusive: start plus 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, sent as
      // dateLtIso.
      val activeWeekEnd = activeWeekStart + 7L * 24 * 60 * 60 * 1000
      val activeWeekStartIso = activeWeekStart.isoFromMillis()
      val activeWeekEndIso = activeWeekEnd.isoFromMillis()
      val r = sess.api.getReservations(
        venueId = sess.venue.id,
        token = sess.token,
        dateGteIso = activeWeekStartIso,
        dateLtIso = activeWeekEndIso,
      )
      // Weekly results go into weekList, leaving list untouched.
      loadingOk(data = r, ok = { d -> weekList.value = d }, loading = loading, error = error)
    }
    ResvView.CLASES -> {
      loadingOk(
        data = sess.api.getClassSessions(
          venueId = sess.venue.id,
          token = sess.token,
          date = dayMillis.resolveActiveDay(),
        ),
        ok = { d -> classes.value = d },
        loading = loading,
        error = error,
      )
    }
    else -> {
      // Any other view loads only the active day's reservations into list.
      val r = sess.api.getReservations(
        venueId = sess.venue.id,
        token = sess.token,
        date = dayMillis.resolveActiveDay(),
      )
      loadingOk(data = r, ok = { d -> list.value = d }, loading = loading, error = error)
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
