/*
 * Lets the cashier turn a customer's loyalty points into a discount on an open order, always
 * through the backend. When the dialog opens, a LaunchedEffect loads the loyalty config on the IO
 * dispatcher. From that config the dialog derives the rate, the minimum and the largest redeemable
 * amount, and it revalidates the typed amount on each recomposition. The Canjear button calls
 * redeemPoints, which reads and writes the dialog's state through lambdas, runs redeemRequest on
 * IO, and passes either the RedeemResult to onRedeemed or an error message back into the dialog.
 */
package com.ixnetra.pos.ui.customer

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.Customer
import com.ixnetra.pos.core.model.LoyaltyConfig
import com.ixnetra.pos.core.model.RedeemPointsBody
import com.ixnetra.pos.core.model.RedeemResult
import com.ixnetra.pos.core.model.money
import com.ixnetra.pos.designsystem.components.IxnetraDialog
import com.ixnetra.pos.designsystem.components.IxnetraPillTextField
import com.ixnetra.pos.designsystem.components.PrimaryButton
import com.ixnetra.pos.designsystem.theme.IxnetraTheme
import com.ixnetra.pos.ui.checkout.PaymentSession
import com.ixnetra.pos.ui.checkout.fetchLoyaltyConfig
import kotlin.math.floor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Canje de puntos por descuento en la cuenta abierta.
 *
 * El canje se solicita al backend vía [redeemRequest]; NUNCA se descuenta
 * localmente — sin red no se puede canjear.
 */
@Composable
fun RedeemPointsDialog(
    session: PaymentSession,
    customer: Customer,
    orderId: String,
    orderRemainingPesos: Double,
    onRedeemed: (RedeemResult) -> Unit,
    onDismiss: () -> Unit,
) {
    // Stays null until the config loads successfully, so after any load error the content falls
    // into the inactive branch and shows the error text.
    var config by remember { mutableStateOf<LoyaltyConfig?>(null) }
    // true mientras se carga la config de lealtad del backend.
    var loadingConfig by remember { mutableStateOf(true) }
    // While true, dismissal, the input field, the Máx button and the Canjear button are all
    // disabled; only redeemPoints sets it.
    var redeeming by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    // Kept as a string so the field can be empty; every edit passes through the digit filter
    // further down.
    var pointsInput by remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()

    // Carga la config de lealtad del backend al abrir el diálogo.
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) runs this once each time the dialog enters composition, so
        // reopening the dialog fetches the config again.
        val r = withContext(Dispatchers.IO) { fetchLoyaltyConfig(session) }
        // Cleared before branching, so every outcome, errors included, replaces the spinner.
        loadingConfig = false
        when (r) {
            is ApiResult.Ok -> config = r.value
            is ApiResult.HttpError -> error = when (r.code) {
                // These codes are shown as the plan lacking loyalty, not as a load failure.
                402, 403, 404 -> "Lealtad no disponible en este plan"
                else -> "No se pudo cargar lealtad (${r.code})"
            }
            is ApiResult.NetworkError -> error = "Sin conexión — el canje requiere internet"
        }
    }

    val rate = config?.redemptionRate ?: 0.0
    // For example, a rate of 0.5 pesos per point and 120.75 pending give floor(241.5) = 241; with
    // a balance of 300 the max is 241, and with 200 it is 200. A rate of zero or less gives 0.
    val minRedeem = config?.minPointsRedeem ?: 0
    // Máximo canjeable = lo que admite el saldo Y el monto pendiente de la cuenta.
    val maxRedeemablePoints =
        minOf(customer.loyaltyPoints, if (rate > 0.0) floor(orderRemainingPesos / rate).toInt() else 0)

    // An empty or non-numeric field counts as 0 points.
    val points = pointsInput.toIntOrNull() ?: 0
    // Only a local preview; the applied discount comes back in the backend's RedeemResult.
    val discount = (points * rate)
    // With min 100 and max 241, 150 is valid, while 50 and 300 are not; the last condition rejects
    // everything when the allowed range is empty.
    val isValid = config?.active == true && points >= minRedeem && points <= maxRedeemablePoints
            && maxRedeemablePoints >= minRedeem

    // Actions are null, which hides the button, under the same conditions that pick the non-input
    // content branches.
    IxnetraDialog(
        title = "Canjear puntos",
        onDismiss = onDismiss,
        subtitle = "${customer.displayName} · ${customer.loyaltyPoints} puntos disponibles",
        dismissEnabled = !redeeming,
        // Solo se puede canjear cuando el programa está activo y cabe el mínimo.
        actions = if (!loadingConfig && config?.active == true && maxRedeemablePoints >= minRedeem) {
            {
                PrimaryButton(
                    text = "Canjear",
                    onClick = { redeemPoints(isValid, scope, { redeeming }, session, customer, points, orderId, onRedeemed, { redeeming = it }, { error = it }) },
                    enabled = isValid && !redeeming,
                    loading = redeeming,
                    fullWidth = true,
                )
            }
        } else null,
        content = {
            when {
                // The order of these branches matters: loading first, then an inactive or missing
                // config, then an empty range, and only then the input form.
                loadingConfig -> Row(verticalAlignment = Alignment.CenterVertically) {
                    CircularProgressIndicator(Modifier.height(18.dp), strokeWidth = 2.dp, color = MaterialTheme.colorScheme.primary)
                    Spacer(Modifier.padding(start = IxnetraTheme.spacing.sm))
                    Text("Cargando…", color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                // After a failed load, error holds the HTTP or network message; otherwise the
                // generic inactive text is shown.
                config?.active != true -> Text(
                    error ?: "El programa de lealtad no está activo.",
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
                // Reached, for example, with a minimum of 100 when the balance or the pending
                // amount allows only 60.
                maxRedeemablePoints < minRedeem -> Text(
                    "No alcanza para canjear (mínimo $minRedeem pts y la cuenta admite hasta $maxRedeemablePoints).",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                else -> {
                    Text(
                        "Equivalencia: ${money(rate)} por punto · mínimo $minRedeem pts · máx aquí $maxRedeemablePoints pts.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    Spacer(Modifier.height(IxnetraTheme.spacing.md))
                    IxnetraPillTextField(
                        value = pointsInput,
                        onValueChange = { pointsInput = it.filter(Char::isDigit).take(7) },
                        label = "Puntos a canjear",
                        enabled = !redeeming,
                        isError = pointsInput.isNotBlank() && !isValid,
                    )
                    Spacer(Modifier.height(IxnetraTheme.spacing.xs))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            "Descuento: ${money(discount)}",
                            color = MaterialTheme.colorScheme.primary,
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        Spacer(Modifier.weight(1f))
                        // Reaching this branch means max is at least min, so the filled-in value
                        // passes the range checks.
                        TextButton(onClick = { pointsInput = maxRedeemablePoints.toString() }, enabled = !redeeming) {
                            Text("Máx")
                        }
                    }
                    // Here error holds failures from the redeem call.
                    error?.let {
                        Spacer(Modifier.height(IxnetraTheme.spacing.sm))
                        Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        },
    )
}

/** Lanza el canje en el backend (NUNCA local) y propaga el resultado al caller. */
private fun redeemPoints(
    isValid: Boolean,
    scope: CoroutineScope,
    redeeming: () -> Boolean,
    session: PaymentSession,
    customer: Customer,
    points: Int,
    orderId: String,
    onRedeemed: (RedeemResult) -> Unit,
    setRedeeming: (Boolean) -> Unit,
    setError: (String?) -> Unit,
) {
    // The getter reads the current state rather than a value captured at composition, which blocks
    // a second tap while a request is running.
    if (!isValid || redeeming()) return
    setRedeeming(true)
    // Clears the message from a previous attempt so a retry starts clean.
    setError(null)
    scope.launch {
        val result = withContext(Dispatchers.IO) {
            redeemRequest(session, customer, points, orderId)
        }
        // Reset before handling the result, so the button and field are enabled again after a
        // failure.
        setRedeeming(false)
        when (result) {
            is ApiResult.Ok -> {
                val r = result.value
                // onRedeemed runs only with a non-null result; an Ok with no body is reported as
                // an error.
                if (r != null) onRedeemed(r) else setError("Respuesta inesperada del servidor")
            }
            is ApiResult.HttpError -> setError("No se pudo canjear (${result.code}): ${result.body.take(140)}")
            is ApiResult.NetworkError -> setError("Sin conexión — el canje requiere internet")
        }
    }
}

/** Canjea [points] del cliente sobre la orden [orderId] en el backend. */
private suspend fun redeemRequest(session: PaymentSession, customer: Customer, points: Int, orderId: String): ApiResult<RedeemResult?> =
    session.api.redeemPoints(session.venue.id, customer.id, session.token, RedeemPointsBody(points, orderId))
