package com.ixnetra.pos.ui.ventas

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ixnetra.pos.core.model.OrderSummary
import com.ixnetra.pos.core.model.getTotalPesos
import com.ixnetra.pos.core.util.localYmd
import com.ixnetra.pos.core.util.nowEpochMillis
import com.ixnetra.pos.core.util.parseIsoMillis
import com.ixnetra.pos.designsystem.theme.IxnetraTheme
import com.ixnetra.pos.designsystem.theme.nitidoCanvas
import com.ixnetra.pos.ui.checkout.PaymentSession
import kotlinx.coroutines.launch

private val ContentMaxWidth = 1320.dp

@Composable
fun VentasScreen(session: PaymentSession) {
    // Null means not loaded yet, which is different from an empty list of orders.
    val orders = remember { mutableStateOf<List<OrderSummary>?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val reprintStatus = remember { mutableStateOf<String?>(null) }
    val query = remember { mutableStateOf("") }
    val selected = remember { mutableStateOf<OrderSummary?>(null) }
    val view = remember { mutableStateOf(VentasView.TRANSACCIONES) }
    val scope = rememberCoroutineScope()

    // Keyed on the venue id, so switching venue cancels any running load and fetches again. Other
    // recompositions reuse the result.
    LaunchedEffect(session.venue.id) { loadVentas(error, session, orders) }

    val list = ordersOf(orders)
    // Recomputed on every recomposition, so after local midnight the next recomposition moves the
    // day boundary without a reload.
    val todayYmd = localYmd(nowEpochMillis())
    // An order with no createdAt, or one parseIsoMillis cannot read, never counts as today. While
    // orders is still null, today is empty and the totals show zero.
    val today = list?.filter { o -> o.createdAt?.let { parseIsoMillis(it) }?.let { localYmd(it) } == todayYmd } ?: emptyList()
    // Only PAID orders feed the count and the total, so pending or failed orders from today are
    // left out of both.
    val paidToday = today.filter { it.paymentStatus == "PAID" }
    val totalHoy = paidToday.sumOf { getTotalPesos(it) }

    // Full width, but content centered to a max width — wide screens don't sprawl.
    Column(
        modifier = Modifier.fillMaxSize().background(nitidoCanvas(MaterialTheme.colorScheme)),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Column(
            modifier =
            Modifier.widthIn(max = ContentMaxWidth).fillMaxWidth()
                .padding(start = IxnetraTheme.spacing.xxxl, top = IxnetraTheme.spacing.xxxl, end = IxnetraTheme.spacing.xxxl, bottom = 0.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "Ventas",
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.headlineMedium,
                )
                Spacer(Modifier.weight(1f))
                // Refresh applies only to transactions. Reports are not reloaded from here.
                if (viewOf(view) == VentasView.TRANSACCIONES) {
                    OutlinedButton(
                        // "Actualizar" is itself a suspend call here, so it goes
                        // through the view scope.
                        onClick = { scope.launch { loadVentas(error, session, orders) } },
                        shape = RoundedCornerShape(IxnetraTheme.cornerRadius.button),
                    ) { Icon(Icons.Filled.Refresh, null); Text("Actualizar") }
                }
            }
            Spacer(Modifier.height(IxnetraTheme.spacing.lg))
            VentasViewToggle(
                view = viewOf(view),
                onViewChange = { view.value = it },
            )
        }
        Spacer(Modifier.height(IxnetraTheme.spacing.xl))

        // weight(1f) gives this Box all the height left under the header, so each view scrolls
        // inside it.
        Box(modifier = Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.TopStart) {
            when (viewOf(view)) {
                VentasView.TRANSACCIONES ->
                    Box(modifier = Modifier.fillMaxSize()) {
                        TransaccionesContent(
                            list = list,
                            error = errorOf(error),
                            todaySize = paidToday.size,
                            totalHoy = totalHoy,
                            query = queryOf(query),
                            onQueryChange = { query.value = it },
                            reprintStatus = reprintStatusOf(reprintStatus),
                            onSelect = { selected.value = it },
                            onReprint = { id -> reprintVenta(session, scope, reprintStatus, id) },
                            modifier = Modifier.align(Alignment.TopCenter)
                                .widthIn(max = ContentMaxWidth).fillMaxSize()
                                .padding(horizontal = IxnetraTheme.spacing.xxxl),
                        )
                        // Drawn after TransaccionesContent in the same Box, so the panel sits on
                        // top of the list while an order is selected.
                        selectedOf(selected)?.let { summary ->
                            OrderDetailPanel(
                                session = session,
                                summary = summary,
                                onClose = { clearSelected(selected) },
                                onReprint = { scope.launch { loadVentas(error, session, orders) } },
                            )
                        }
                    }
                VentasView.REPORTES -> ReportsView(session)
            }
        }
    }
}
