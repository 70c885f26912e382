/*
 * Shows a modal that takes a manager's PIN, checks it through the venue's pinLogin call off the
 * main thread, and passes the returned access token to the caller only when the returned role
 * ranks at MANAGER or higher. Three remembered states (pin, busy, error) drive the text field, the
 * button and the error line. While busy is true, the field, button and dismissal are disabled and
 * verify ignores new calls. Any exception or missing token becomes the same "wrong PIN or no
 * connection" message.
 */
package com.ixnetra.pos.ui.auth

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
import androidx.compose.ui.text.input.PasswordVisualTransformation
import com.ixnetra.pos.core.auth.Role
import com.ixnetra.pos.core.auth.roleOf
import com.ixnetra.pos.designsystem.components.IxnetraDialog
import com.ixnetra.pos.designsystem.components.IxnetraPillTextField
import com.ixnetra.pos.designsystem.components.PrimaryButton
import com.ixnetra.pos.designsystem.theme.IxnetraTheme
import com.ixnetra.pos.ui.checkout.PaymentSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Diálogo de autorización de gerente.
 *
 * Verifica el PIN contra el backend y exige rol MANAGER o superior para autorizar. El token del
 * gerente se devuelve al llamador ([onAuthorized]).
 */
@Composable
fun ManagerPinDialog(
    session: PaymentSession,
    action: String, // descripción corta de qué se autoriza
    onAuthorized: (managerToken: String) -> Unit,
    onDismiss: () -> Unit,
) {
    var pin by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    fun verify() {
        // Fewer than 4 digits or a request already running does nothing, matching the button's
        // enabled rule, so a double tap cannot start two logins.
        if (pin.length < 4 || busy) return
        busy = true; error = null
        scope.launch {
            val res =
                withContext(Dispatchers.IO) {
                    // runCatching turns any thrown failure into a null result, which lands in the
                    // final else branch below.
                    runCatching {
                        val serial = session.settings().deviceSerial ?: "DESKTOP-SIN-SERIE"
                        session.api.pinLogin(session.venue.id, pin, serial)
                    }.getOrNull()
                }
            // Cleared before branching so every outcome, success included, re-enables the field,
            // button and dismissal.
            busy = false
            val token = res?.accessToken
            if (res != null && token != null && roleOf(res.role) >= Role.MANAGER) {
                onAuthorized(token)
            } else if (res != null && token != null) {
                error = "Ese PIN no tiene permiso de gerente"
                pin = ""
            } else {
                error = "PIN incorrecto o sin conexión"
                pin = ""
            }
        }
    }

    IxnetraDialog(
        title = "Autorización de gerente",
        onDismiss = onDismiss,
        subtitle = "Para $action, pide a un gerente que ingrese su PIN.",
        dismissEnabled = !busy,
        actions = {
            PrimaryButton(
                text = "Autorizar",
                onClick = ::verify,
                enabled = pin.length >= 4 && !busy,
                loading = busy,
                fullWidth = true,
            )
        },
    ) {
        IxnetraPillTextField(
            value = pin,
            onValueChange = { v -> if (v.all(Char::isDigit) && v.length <= 10) { pin = v; error = null } },
            label = "PIN del gerente",
            enabled = !busy,
            visualTransformation = PasswordVisualTransformation(),
        )
        error?.let {
            Spacer(Modifier.height(IxnetraTheme.spacing.sm))
            Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
        }
    }
}
