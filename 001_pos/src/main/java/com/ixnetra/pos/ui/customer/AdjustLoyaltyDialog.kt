/*
 * A Compose dialog adds or subtracts loyalty points for one customer and requires a reason. The
 * points and reason text live in remembered state, and validateAdjustForm checks them again on
 * every recomposition. Pressing the button launches a coroutine that runs adjustLoyaltyPoints on
 * the IO dispatcher. The resulting ApiResult then becomes either an onAdjusted call with the new
 * balance or an error message. While the request runs, the busy flag locks the fields, the button
 * and dismissal.
 */
package com.ixnetra.pos.ui.customer

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.AdjustPointsBody
import com.ixnetra.pos.core.model.AdjustPointsResult
import com.ixnetra.pos.core.model.CrmCustomer
import com.ixnetra.pos.designsystem.components.IxnetraDialog
import com.ixnetra.pos.designsystem.components.IxnetraPillTextField
import com.ixnetra.pos.designsystem.components.PrimaryButton
import com.ixnetra.pos.designsystem.theme.IxnetraTheme
import com.ixnetra.pos.ui.checkout.PaymentSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Ajuste manual de puntos de lealtad (positivo o negativo), con razón.
 *
 * Se muestra el saldo actual y, tras confirmar, se entrega a `onAdjusted`
 * el nuevo saldo devuelto por el backend. Un 402/403/404 se presenta como
 * "lealtad no disponible en este plan".
 */
@Composable
fun AdjustLoyaltyDialog(
    session: PaymentSession,
    customer: CrmCustomer,
    onAdjusted: (newBalance: Int) -> Unit,
    onDismiss: () -> Unit,
    initialPointsText: String = "",
    initialReasonText: String = "",
) {
    // The initial texts seed state only on first composition, so later changes to those arguments
    // are ignored.
    var pointsText by remember { mutableStateOf(initialPointsText) }
    var reasonText by remember { mutableStateOf(initialReasonText) }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // A missing balance counts as 0, so validation then rejects any negative delta.
    val currentBalance = customer.loyaltyPoints ?: 0
    // With balance 12, points "-15" and reason "damaged", this yields "El saldo no puede quedar
    // negativo", and the button stays disabled.
    val formError = validateAdjustForm(pointsText, reasonText, currentBalance)
    val parsedDelta = pointsText.trim().toIntOrNull()
    val displayName = listOfNotNull(customer.firstName, customer.lastName)
        .joinToString(" ").ifBlank { "Sin nombre" }

    IxnetraDialog(
        title = "Ajustar puntos",
        onDismiss = onDismiss,
        subtitle = "$displayName · $currentBalance puntos actuales",
        dismissEnabled = !busy,
        actions = {
            PrimaryButton(
                text = "Ajustar",
                onClick = {
                    if (formError == null && !busy) {
                        // Setting busy before launching makes a repeated tap fail the guard above,
                        // so at most one request is in flight.
                        busy = true
                        error = null
                        scope.launch {
                            // Only the request runs on the IO dispatcher. The state writes below
                            // happen after it resumes in the scope's own context.
                            val result = withContext(Dispatchers.IO) {
                                adjustLoyaltyPoints(session, customer, parsedDelta, reasonText)
                            }
                            // Clearing busy before the branch re-enables the form whatever the
                            // outcome.
                            busy = false
                            when (result) {
                                is ApiResult.Ok -> result.value?.let { onAdjusted(it.newBalance) }
                                    ?: run { error = "Respuesta inesperada del servidor" }
                                is ApiResult.HttpError ->
                                    error = when (result.code) {
                                        // These statuses read as loyalty not being in the plan.
                                        // Any other status shows its code plus at most 140
                                        // characters of the body.
                                        402, 403, 404 -> "Lealtad no disponible en este plan"
                                        else -> "No se pudo ajustar (${result.code}): " +
                                            result.body.take(140)
                                    }
                                is ApiResult.NetworkError -> error = "Sin conexión"
                            }
                        }
                    }
                },
                enabled = formError == null && !busy,
                loading = busy,
                fullWidth = true,
            )
        },
    ) {
        // Only digits and minus signs are kept, up to 8 characters. Input like "1-2" is still
        // accepted, but it fails to parse and marks the field as an error.
        IxnetraPillTextField(
            value = pointsText,
            onValueChange = { v -> pointsText = v.filter { it.isDigit() || it == '-' }.take(8) },
            placeholder = "Puntos (usa - para restar, ej. -10)",
            enabled = !busy,
            isError = pointsText.isNotBlank() && parsedDelta == null,
        )
        Spacer(Modifier.height(IxnetraTheme.spacing.sm))
        IxnetraPillTextField(
            value = reasonText,
            onValueChange = { v -> reasonText = v.take(500) },
            placeholder = "Razón del ajuste (mínimo 5 caracteres)",
            enabled = !busy,
        )
        // The preview appears only for a parsed non-zero delta: balance 40 with "-10" shows "40 →
        // 30 puntos". It still shows for a result below zero, alongside the form error.
        if (parsedDelta != null && parsedDelta != 0) {
            Spacer(Modifier.height(IxnetraTheme.spacing.xs))
            Row {
                Text(
                    "$currentBalance → ${currentBalance + parsedDelta} puntos",
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
        // A server error takes precedence. The form error stays hidden while both fields are
        // blank, so a fresh dialog opens without a message.
        val shownError = error ?: formError.takeIf { pointsText.isNotBlank() || reasonText.isNotBlank() }
        if (shownError != null) {
            Spacer(Modifier.height(IxnetraTheme.spacing.sm))
            Text(shownError, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * Error del formulario, o null si se puede enviar: un entero distinto de cero, una razón de al menos
 * 5 caracteres y un saldo que no quede negativo.
 */
private fun validateAdjustForm(pointsText: String, reasonText: String, currentBalance: Int): String? {
    // Whitespace around the number is ignored, and a value outside Int range parses to null.
    val delta = pointsText.trim().toIntOrNull()
    return when {
        // The delta is checked first, so "0" reports the points message whatever the reason says.
        delta == null || delta == 0 -> "Indica los puntos a sumar o restar"
        reasonText.trim().length < 5 -> "La razón debe tener al menos 5 caracteres"
        // The reason counts only after trimming, and the same trimmed reason is what
        // adjustLoyaltyPoints sends. Since the button acts only when this returns null, the delta
        // there is never null.
        currentBalance + delta < 0 -> "El saldo no puede quedar negativo"
        else -> null
    }
}

/** Ajusta los puntos del cliente en el backend. */
private suspend fun adjustLoyaltyPoints(session: PaymentSession, customer: CrmCustomer, delta: Int?, reason: String): ApiResult<AdjustPointsResult?> =
    session.api.adjustLoyaltyPoints(session.venue.id, customer.id, session.token, AdjustPointsBody(delta ?: 0, reason.trim()))
