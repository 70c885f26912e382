/*
 * Shows the PIN login screen and signs a cashier in for the bound venue. Digits from the on-screen
 * keypad and from a hardware keyboard both go through press(), which appends to the remembered
 * pin. Backspace from either source drops the last digit. submit() runs fetchPinLogin off the main
 * thread and then either hands the result to onSignedIn or shows an error and clears the PIN. The
 * shared pin, loading and error state drives the dots, the status slot and the enabled state of
 * the Entrar button. KeypadButton draws each round key and picks its tile colour from the active
 * colour scheme.
 */
package com.ixnetra.pos.ui.pin

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ixnetra.pos.core.api.IxnetraApi
import com.ixnetra.pos.core.model.PinLoginRes
import com.ixnetra.pos.core.printing.BoundVenue
import com.ixnetra.pos.designsystem.components.PrimaryButton
import com.ixnetra.pos.designsystem.theme.IxnetraTheme

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * PIN login screen: venue initial badge and name, PIN dots, numeric keypad
 * and the sign-in button.
 */
@Composable
fun PinScreen(
    api: IxnetraApi,
    venue: BoundVenue,
    deviceSerial: String,
    onUnbind: () -> Unit,
    onSignedIn: (PinLoginRes) -> Unit,
) {
    // The state holder is kept as its own val because submit() passes the holder itself, not the
    // current string, to fetchPinLogin; pin below reads and writes through it.
    val pinState = remember { mutableStateOf("") }
    var pin by pinState
    // While true, press() and submit() do nothing and Entrar is disabled, so a request in flight
    // cannot be doubled or the PIN edited under it.
    var loading by remember { mutableStateOf(false) }
    // Null means no message is shown. A failed login sets it, and a new submit or any accepted
    // digit clears it; backspace leaves it in place.
    var error by remember { mutableStateOf<String?>(null) }
    // This scope is cancelled when PinScreen leaves composition, which also cancels a login that
    // is still running.
    val scope = rememberCoroutineScope()
    // Hardware keyboard entry: the root Box owns a focusRequester so a
    // cashier with an external numpad can type the PIN without tapping the
    // screen first.
    val keyFocus = remember { FocusRequester() }
    // The Unit key makes this run once, on first composition, so focus is not requested again on
    // recomposition.
    LaunchedEffect(Unit) { keyFocus.requestFocus() }

    // Needs at least 4 digits and no request in flight. For example, "123" does nothing, while
    // "1234" starts a login.
    fun submit() {
        if (pin.length >= 4 && !loading) {
            loading = true; error = null
            scope.launch {
                // The network call runs on Dispatchers.IO; the lines after it resume in the
                // composition scope, where the state writes below happen.
                val res = withContext(Dispatchers.IO) { fetchPinLogin(api, venue, deviceSerial, pinState) }
                // loading is cleared before the branch, so both the success path and the failure
                // path end with the keypad usable again.
                loading = false
                // Success needs both accessToken and staffId to be non-null. Any other result
                // shows the server message, or the fallback text when there is none, and empties
                // the PIN for retyping.
                if (res.accessToken != null && res.staffId != null) onSignedIn(res)
                else { error = res.message ?: "PIN incorrecto"; pin = "" }
            }
        }
    }
    // Caps the PIN at 10 characters. When the PIN already has 10, an 11th digit is ignored and any
    // error stays shown.
    fun press(d: Char) { if (pin.length < 10 && !loading) { pin += d; error = null } }

    // Hardware-keyboard handling. Digits [0-9] from the main row and the
    // numpad, Backspace to delete, Enter to submit. onPreviewKeyEvent sees
    // the keys before any child does.
    val onKey: (KeyEvent) -> Boolean = { ev ->
        if (ev.type != KeyEventType.KeyDown) false
        else when (ev.key) {
            // Only KeyDown events get this far, so each keystroke appends once. The main-row key
            // and the numpad key map to the same digit, and returning true consumes the event.
            Key.Zero, Key.NumPad0 -> { press('0'); true }
            Key.One,  Key.NumPad1 -> { press('1'); true }
            Key.Two,  Key.NumPad2 -> { press('2'); true }
            Key.Three,Key.NumPad3 -> { press('3'); true }
            Key.Four, Key.NumPad4 -> { press('4'); true }
            Key.Five, Key.NumPad5 -> { press('5'); true }
            Key.Six,  Key.NumPad6 -> { press('6'); true }
            Key.Seven,Key.NumPad7 -> { press('7'); true }
            Key.Eight,Key.NumPad8 -> { press('8'); true }
            Key.Nine, Key.NumPad9 -> { press('9'); true }
            // The event is consumed even when the PIN is already empty.
            Key.Backspace -> { if (pin.isNotEmpty()) pin = pin.dropLast(1); true }
            // submit() applies its own guards, so Enter with fewer than 4 digits is consumed but
            // has no effect.
            Key.Enter, Key.NumPadEnter -> { submit(); true }
            else -> false
        }
    }

    // focusRequester comes before focusable so the requester attaches to this focus target.
    // onPreviewKeyEvent then sees keys while focus is on this box or inside it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surfaceContainer)
            .focusRequester(keyFocus)
            .focusable()
            .onPreviewKeyEvent(onKey),
        contentAlignment = Alignment.Center,
    ) {
        // Scrolls vertically when the content doesn't fit the screen.
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .padding(vertical = IxnetraTheme.spacing.xl),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            Box(
                modifier = Modifier
                    .size(52.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .background(MaterialTheme.colorScheme.primary),
                contentAlignment = Alignment.Center,
            ) {
                // take(1) on an empty venue name yields "", so the badge is drawn with no letter.
                Text(
                    venue.name.take(1).uppercase(),
                    color = MaterialTheme.colorScheme.onPrimary,
                    fontSize = 26.sp, fontWeight = FontWeight.Black,
                )
            }
            Spacer(Modifier.height(IxnetraTheme.spacing.md))
            Text(
                venue.name,
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.headlineMedium,
            )
            Text(
                "Ingresa tu PIN para vender",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
            Spacer(Modifier.height(IxnetraTheme.spacing.xl))

            // PIN dots. Always reserve 4 slots so the keypad below doesn't
            // jump as the cashier types their first digit. If the PIN grows past
            // 4 chars (up to 10), the row stretches. A fixed 20 dp box below
            // holds the spinner or error so the layout doesn't jump.
            Row(
                horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.md),
                verticalAlignment = Alignment.Top,
            ) {
                // For pin "12" this shows 4 dots with the first 2 filled. For a 7-digit PIN it
                // shows 7 dots, all filled.
                val shown = maxOf(4, pin.length)
                repeat(shown) { i ->
                    Box(
                        modifier = Modifier
                            .size(14.dp)
                            .clip(CircleShape)
                            .background(
                                if (i < pin.length) MaterialTheme.colorScheme.primary
                                else MaterialTheme.colorScheme.outlineVariant
                            )
                    )
                }
            }
            Spacer(Modifier.height(IxnetraTheme.spacing.sm))
            // The spinner takes priority over the error. In practice both rarely show together,
            // because submit() clears the error when it sets loading.
            Box(modifier = Modifier.height(20.dp), contentAlignment = Alignment.Center) {
                if (loading) CircularProgressIndicator(
                    modifier = Modifier.size(18.dp),
                    strokeWidth = 2.dp,
                ) else error?.let {
                    Text(
                        it,
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            Spacer(Modifier.height(IxnetraTheme.spacing.lg))

            // Keypad — 1/2/3 + 4/5/6 + 7/8/9 + (empty)/0/⌫. The first slot
            // of the last row is an empty placeholder.
            listOf(
                listOf('1','2','3'),
                listOf('4','5','6'),
                listOf('7','8','9'),
            ).forEach { row ->
                Row(
                    horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.md),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Each on-screen digit calls press(), the same path as the hardware digit
                    // keys, so the 10-digit cap and the loading guard apply equally.
                    row.forEach { d ->
                        KeypadButton(label = d.toString(), onClick = { press(d) })
                    }
                }
                Spacer(Modifier.height(IxnetraTheme.spacing.md))
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.md),
                verticalAlignment = Alignment.Top,
            ) {
                // An empty label with no icon makes this key transparent and unclickable, so it
                // only keeps the 0 key centred.
                KeypadButton(label = "", enabled = false, onClick = {})
                KeypadButton(label = "0", onClick = { press('0') })
                // Backspace key.
                KeypadButton(
                    label = "",
                    icon = { com.ixnetra.pos.designsystem.components.UniversalBackspace(modifier = Modifier.size(24.dp)) },
                    onClick = { if (pin.isNotEmpty()) pin = pin.dropLast(1) },
                )
            }
            // Entrar's enabled flag repeats submit()'s guard, and its onClick reaches the same
            // submit() as the Enter key.
            Spacer(Modifier.height(IxnetraTheme.spacing.xl))
            // Explicit Entrar — same action as the Enter hardware key.
            PrimaryButton(
                text = "Entrar",
                onClick = ::submit,
                modifier = Modifier.size(width = 248.dp, height = 52.dp),
                enabled = pin.length >= 4 && !loading,
            )
            Spacer(Modifier.height(IxnetraTheme.spacing.lg))
            // Only calls the caller's onUnbind; this screen changes none of its own state here.
            TextButton(onClick = onUnbind) {
                Text("Cambiar de sucursal",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium)
            }
        }
    }
}

// Renders the icon if one is given, otherwise the label. A key with neither
// is a transparent, non-clickable placeholder.
@Composable
// Tile colour follows the active scheme: when `surface` is darker than
// `surfaceContainer` (dark mode) keys use `surfaceContainerHigh`; otherwise
// keys use `surface` so they stand out against the `surfaceContainer` page.
private fun KeypadButton(
    label: String,
    enabled: Boolean = true,
    icon: (@Composable () -> Unit)? = null,
    onClick: () -> Unit,
) {
    // Colours are read from the current MaterialTheme on each composition, so the keys follow
    // theme changes.
    val scheme = MaterialTheme.colorScheme
    // Dark mode is inferred only from these two colours' luminance, not from a system setting. A
    // scheme whose surface is darker than its surfaceContainer counts as dark.
    val isDarkMode = scheme.surface.luminance() < scheme.surfaceContainer.luminance()
    val tile = if (isDarkMode) scheme.surfaceContainerHigh else scheme.surface
    // A key with no label and no icon gets a transparent background and stays unclickable even
    // when enabled is true. Any other key is clickable only when enabled is true.
    Box(
        modifier = Modifier
            .size(72.dp)
            .clip(CircleShape)
            .background(if (label.isEmpty() && icon == null) Color.Transparent else tile)
            .clickable(enabled = enabled && (label.isNotEmpty() || icon != null), onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The icon wins over the label. The backspace key passes an empty label together with its
        // icon, so only the icon is drawn.
        if (icon != null) icon()
        else Text(label, color = MaterialTheme.colorScheme.onSurface,
            fontSize = 26.sp, fontWeight = FontWeight.Medium)
    }
}
