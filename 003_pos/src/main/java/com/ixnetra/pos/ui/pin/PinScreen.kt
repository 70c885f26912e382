/*
 * Shows a staff PIN sign-in screen for a bound venue. Keypad presses build the PIN in Compose
 * state. Submitting sends the PIN, the venue's baseUrl, venueId, mdnsName and the device serial to
 * api.pinLogin on the IO dispatcher, then handles the reply on the composition's coroutine scope.
 * A reply that has both an access token and a staff id goes to onSignedIn; any other reply, or a
 * thrown error, shows a message in the status slot. The private KeypadButton draws each round key.
 */
package com.ixnetra.pos.ui.pin

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Backspace
import androidx.compose.material.icons.outlined.SwapHoriz
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ixnetra.pos.core.api.IxnetraApi
import com.ixnetra.pos.core.model.PinLoginRes
import com.ixnetra.pos.core.printing.BoundVenue
import com.ixnetra.pos.designsystem.components.PrimaryButton
import com.ixnetra.pos.designsystem.theme.IxnetraTheme

import kotlin.math.max

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Staff PIN entry. Sign-in needs at least 4 digits; up to 10 can be typed.
 */
@Composable
fun PinScreen(
    api: IxnetraApi,
    venue: BoundVenue,
    deviceSerial: String,
    onUnbind: () -> Unit,
    onSignedIn: (PinLoginRes) -> Unit,
) {
    // Holds the digits typed so far. press caps it at 10 characters, the backspace key removes the
    // last one, and a rejected login clears it.
    var pin by remember { mutableStateOf("") }
    // True while a request is in flight. It blocks submit and digit presses, and it puts the
    // spinner in the status slot instead of the error text.
    var signingIn by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // Checks the same condition the Entrar button uses. Because of this check, submit never starts
    // a second request while one is pending, and never sends fewer than 4 digits.
    fun submit() {
        if (pin.length < 4 || signingIn) return
        signingIn = true
        error = null
        scope.launch {
            // runCatching turns any exception from the network call into a failed Result, so the
            // coroutine does not crash and the failure reaches the getOrElse below.
            val outcome = withContext(Dispatchers.IO) {
                runCatching {
                    val res = api.pinLogin(
                        baseUrl = venue.baseUrl,
                        venueId = venue.venueId,
                        mdnsName = venue.mdnsName,
                        serialNumber = deviceSerial,
                        pin = pin,
                    )
                    res
                }
            }
            // signingIn is cleared before the outcome is inspected, so the keypad and button
            // become usable again on every path: failure, rejection and success.
            signingIn = false
            // A failed call (e.g. no connection) shows its own message and keeps the typed PIN.
            val result = outcome.getOrElse { error = it.message ?: "Error de conexión"; return@launch }
            // Both fields must be non-null to count as a sign-in. For example, a reply with a
            // token but a null staffId is treated as a rejection: it shows the server message, or
            // "PIN incorrecto" if there is none, and clears the PIN.
            if (result.accessToken != null && result.staffId != null) {
                onSignedIn(result)
            } else {
                error = result.message ?: "PIN incorrecto"
                pin = ""
            }
        }
    }

    // Appends a digit only while the PIN is shorter than 10 and no request is pending. With 10
    // digits typed, an 11th press is ignored. Each accepted press also clears any shown error.
    fun press(d: Char) {
        if (pin.length < 10 && !signingIn) { pin += d; error = null }
    }

    Box(
        Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surfaceContainer),
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // Venue badge + name
            Box(
                Modifier.size(52.dp).clip(RoundedCornerShape(14.dp))
                    .background(MaterialTheme.colorScheme.primary),
                contentAlignment = Alignment.Center,
            ) {
                // Shows the first character of the venue name, uppercased. An empty name gives an
                // empty badge, because take(1) of an empty string is empty.
                Text(
                    venue.name.take(1).uppercase(),
                    color = MaterialTheme.colorScheme.onPrimary,
                    fontSize = 26.sp, fontWeight = FontWeight.Black,
                )
            }
            Spacer(Modifier.height(IxnetraTheme.spacing.md))
            Text(venue.name, style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
            Text(
                "Ingresa tu PIN para vender",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )

            Spacer(Modifier.height(IxnetraTheme.spacing.xl))

            // PIN dots
            Row(horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.md), verticalAlignment = Alignment.Top) {
                // Always draws at least 4 dots and adds more as the PIN grows. For example, "12"
                // gives 4 dots with the first 2 filled, and a 6-digit PIN gives 6 filled dots.
                repeat(max(4, pin.length)) { i ->
                    Box(
                        Modifier.size(14.dp).clip(CircleShape)
                            .background(
                                if (i < pin.length) MaterialTheme.colorScheme.primary
                                else MaterialTheme.colorScheme.outlineVariant,
                            ),
                    )
                }
            }
            Spacer(Modifier.height(IxnetraTheme.spacing.sm))
            // The fixed 20dp height keeps the keypad from shifting when the slot switches between
            // the spinner, an error and nothing. The spinner takes priority over an error.
            Box(Modifier.height(20.dp), contentAlignment = Alignment.Center) {
                when {
                    signingIn -> CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                    error != null -> Text(
                        error!!,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.error,
                    )
                }
            }

            Spacer(Modifier.height(IxnetraTheme.spacing.lg))

            // Keypad
            val rows = listOf(listOf('1', '2', '3'), listOf('4', '5', '6'), listOf('7', '8', '9'))
            // Lays out digits 1–9 as three rows of three, with a spacer after each row.
            rows.forEach { row ->
                Row(horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.md)) {
                    row.forEach { d ->
                        KeypadButton(label = d.toString(), onClick = { press(d) })
                    }
                }
                Spacer(Modifier.height(IxnetraTheme.spacing.md))
            }
            Row(horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.md), verticalAlignment = Alignment.Top) {
                // This blank, disabled key fills the left slot so that 0 stays in the middle
                // column.
                KeypadButton(label = "", enabled = false, onClick = {})             // spacer
                KeypadButton(label = "0", onClick = { press('0') })
                // Its label is empty, but it has an icon, so KeypadButton still gives it a
                // background and makes it clickable.
                KeypadButton(label = "", onClick = { if (pin.isNotEmpty()) pin = pin.dropLast(1) },
                    icon = { Icon(Icons.Outlined.Backspace, contentDescription = "Borrar") })
            }

            Spacer(Modifier.height(IxnetraTheme.spacing.xl))
            PrimaryButton(
                text = "Entrar",
                enabled = pin.length >= 4 && !signingIn,
                onClick = { submit() },
                modifier = Modifier.size(248.dp, 52.dp),
            )

            Spacer(Modifier.height(IxnetraTheme.spacing.lg))
            // Switching venues is handed straight to the caller; the screen clears none of its own
            // state first.
            TextButton(onClick = onUnbind) {
                Icon(Icons.Outlined.SwapHoriz, contentDescription = null, modifier = Modifier.size(16.dp))
                Spacer(Modifier.width(6.dp))
                Text("Usar otro comercio")
            }
        }
    }
}

/**
 * A key with neither a label nor an icon is transparent and never clickable, whatever enabled
 * says. When an icon is given, it is drawn instead of the label.
 */
@Composable
private fun KeypadButton(
    label: String,
    enabled: Boolean = true,
    icon: (@Composable () -> Unit)? = null,
    onClick: () -> Unit,
) {
    Box(
        Modifier.size(72.dp).clip(CircleShape)
            .background(if (label.isEmpty() && icon == null) Color.Transparent else MaterialTheme.colorScheme.surface)
            .clickable(enabled = enabled && (label.isNotEmpty() || icon != null), onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        if (icon != null) icon() else Text(label, fontSize = 26.sp, fontWeight = FontWeight.Medium)
    }
}
