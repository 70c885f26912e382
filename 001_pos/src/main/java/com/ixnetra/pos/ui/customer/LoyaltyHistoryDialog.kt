/*
 * Shows a CRM customer's loyalty point movements in a dialog. On entry, one coroutine fetches the
 * history on the IO dispatcher and writes the result into four remembered state values. The dialog
 * body then renders exactly one of four things: a spinner, an error message, an empty notice, or a
 * scrollable list. Each list entry is drawn by LoyaltyTransactionRow.
 */
package com.ixnetra.pos.ui.customer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.CrmCustomer
import com.ixnetra.pos.core.model.LoyaltyTransaction
import com.ixnetra.pos.core.model.LoyaltyTransactionsRes
import com.ixnetra.pos.designsystem.components.IxnetraDialog
import com.ixnetra.pos.designsystem.theme.IxnetraTheme
import com.ixnetra.pos.ui.checkout.PaymentSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Movimientos de puntos de lealtad del cliente CRM seleccionado.
 * Si el plan no tiene lealtad, la API responde con error y el
 * diálogo lo muestra en vez de movimientos.
 */
@Composable
fun LoyaltyHistoryDialog(
    session: PaymentSession,
    customer: CrmCustomer,
    onDismiss: () -> Unit,
) {
    var transactions by remember { mutableStateOf<List<LoyaltyTransaction>>(emptyList()) }
    // The balance starts from the customer's cached points, or 0 when those are null. A successful
    // fetch replaces it with the server's currentBalance. After an error it keeps this initial
    // value, and the subtitle still shows it.
    var currentBalance by remember { mutableStateOf(customer.loyaltyPoints ?: 0) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }

    // The Unit key makes the fetch run once, when the dialog enters composition. It does not rerun
    // if session or customer change while the dialog stays open, and it is cancelled if the dialog
    // leaves composition.
    LaunchedEffect(Unit) {
        // withContext moves the network call off the main thread. Each branch below sets loading
        // to false, so the spinner ends whatever the outcome.
        when (val r = withContext(Dispatchers.IO) { fetchLoyaltyHistory(session, customer) }) {
            is ApiResult.Ok -> {
                transactions = r.value.data
                currentBalance = r.value.currentBalance
                loading = false
            }
            is ApiResult.HttpError -> {
                // Codes 402, 403 and 404 all read as loyalty being unavailable on the plan. Any
                // other code is shown in the message, e.g. 500 gives "No se pudo cargar el
                // historial (500)".
                error = when (r.code) {
                    402, 403, 404 -> "Lealtad no disponible en este plan"
                    else -> "No se pudo cargar el historial (${r.code})"
                }
                loading = false
            }
            is ApiResult.NetworkError -> {
                error = "Sin conexión"
                loading = false
            }
        }
    }

    // The subtitle drops null name parts, and a blank result becomes "Sin nombre". It recomposes
    // when currentBalance arrives from the server.
    IxnetraDialog(
        title = "Historial de lealtad",
        onDismiss = onDismiss,
        subtitle = "${listOf(customer.firstName, customer.lastName).filterNotNull().joinToString(" ").ifBlank { "Sin nombre" }} · $currentBalance puntos actuales",
    ) {
        // Branch order matters: error is checked before emptiness, so a failed load with an empty
        // list shows the error rather than "Sin movimientos registrados".
        when {
            loading -> Row(verticalAlignment = Alignment.CenterVertically) {
                CircularProgressIndicator(modifier = Modifier.height(18.dp), color = MaterialTheme.colorScheme.primary, strokeWidth = 2.dp)
                Spacer(modifier = Modifier.padding(start = IxnetraTheme.spacing.sm))
                Text(text = "Cargando…", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            // The elvis is needed because a delegated var is not smart-cast after the null check.
            error != null -> Text(text = error ?: "", color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
            transactions.isEmpty() -> Text(text = "Sin movimientos registrados", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            else -> {
                // The list is capped at 320dp tall and scrolls beyond that, so a long history does
                // not stretch the dialog.
                LazyColumn(modifier = Modifier.heightIn(max = 320.dp)) {
                    itemsIndexed(transactions) { _, tx ->
                        LoyaltyTransactionRow(tx)
                    }
                }
            }
        }
    }
}

@Composable
private fun LoyaltyTransactionRow(tx: LoyaltyTransaction) {
    // Unknown type codes are shown raw, and a null type shows a dash.
    val typeLabel = when (tx.type) {
        "EARN" -> "Ganados"
        "REDEEM" -> "Canjeados"
        "ADJUST" -> "Ajuste"
        "EXPIRE" -> "Expirados"
        else -> tx.type ?: "—"
    }
    // Zero counts as non-negative, so it is shown as "+0" in the success color.
    val pointsColor = if (tx.points >= 0) IxnetraTheme.colors.success else MaterialTheme.colorScheme.error

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = IxnetraTheme.spacing.sm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.xxs)) {
            Text(text = typeLabel, color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
            // The reason is trimmed, and a null or blank reason omits the line entirely.
            tx.reason?.trim()?.ifBlank { null }?.let {
                Text(text = it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
            Text(
                text = "${tx.createdBy?.name ?: "Sistema"} · ${tx.createdAt.replace("T", " ").take(16)}",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
        }
        // Negative values already carry their own minus sign, so only non-negative ones get an
        // explicit plus.
        Text(
            text = if (tx.points >= 0) "+${tx.points}" else "${tx.points}",
            color = pointsColor,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/** Primera página de movimientos de puntos del cliente. */
private suspend fun fetchLoyaltyHistory(session: PaymentSession, customer: CrmCustomer): ApiResult<LoyaltyTransactionsRes> =
    session.api.loyaltyTransactions(session.venue.id, customer.id, session.token)
