/*
 * Takes the POS app from launch to the main shell. Root keeps session state (token, staff, role,
 * venue list, chosen venue) and the loaded settings in remembered Compose state, and picks a
 * screen from them on each recomposition. Settings load first, and a blank surface shows while
 * they are null. A bound venue in settings leads to PIN login; otherwise LoginScreen does an
 * email/password login and VenuePicker runs while no venue is chosen. Logout from MainShell clears
 * only the session fields, so the same branches lead back to a login screen while the settings
 * stay in SettingsStore.
 */
package com.ixnetra.pos.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ixnetra.pos.core.api.IxnetraApi
import com.ixnetra.pos.core.model.LoginRes
import com.ixnetra.pos.core.model.Venue
import com.ixnetra.pos.core.printing.PosSettings
import com.ixnetra.pos.core.printing.PrinterPort
import com.ixnetra.pos.core.printing.SettingsStore
import com.ixnetra.pos.core.sync.PendingStore
import com.ixnetra.pos.designsystem.components.IxnetraPillTextField
import com.ixnetra.pos.designsystem.components.PrimaryButton
import com.ixnetra.pos.designsystem.components.keyboard.TouchKeyboardHost
import com.ixnetra.pos.designsystem.theme.IxnetraTheme
import com.ixnetra.pos.ui.pin.PinScreen
import com.ixnetra.pos.ui.shell.MainShell

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Root navigation. When the terminal is bound to a venue, staff log in by PIN ([PinScreen]) and go
 * straight to [MainShell]. Otherwise [LoginScreen] asks for email and password, then [VenuePicker]
 * (skipped when the account has a single venue), then [MainShell]. Dev hints (null in production):
 * pre-filled credentials with auto-submit, auto-picked venue, start tab.
 */
@Composable
fun Root(
    api: IxnetraApi,
    pendingStore: PendingStore,
    printer: PrinterPort,
    settingsStore: SettingsStore,
    devLogin: Pair<String, String>? = null,
    devVenueName: String? = null,
    devStartTab: String? = null,
    openUrl: (String) -> Unit = {},
) {
    // Session state lives in memory only; a fresh launch logs in again.
    var token by remember { mutableStateOf<String?>(null) }
    // The shell branch needs both token and staffId to be non-null. If a PIN login sets a token
    // but leaves staffId null, no branch matches except the last, and LoginScreen is shown.
    var staffId by remember { mutableStateOf<String?>(null) }
    var staffName by remember { mutableStateOf<String?>(null) }
    var role by remember { mutableStateOf<String?>(null) }
    var venues by remember { mutableStateOf<List<Venue>>(emptyList()) }
    var venue by remember { mutableStateOf<Venue?>(null) }
    var settings by remember { mutableStateOf<PosSettings?>(null) }
    val scope = rememberCoroutineScope()

    // Updates the in-memory settings and persists them in the background.
    fun saveSettings(new: PosSettings) {
        // State is set before the save runs, so theme and touch mode change at once. The save runs
        // in Root's composition scope, so it is cancelled if Root leaves composition.
        settings = new
        scope.launch { settingsStore.save(new) }
    }

    // Load the persisted settings once.
    LaunchedEffect(Unit) { settings = settingsStore.load() }

    // Dark mode is on only when loaded settings say true. Touch mode counts as true while settings
    // load and whenever touchMode is null.
    val effectiveDark = settings?.darkMode == true
    val effectiveTouchMode = settings?.touchMode ?: true // touch mode on by default
    IxnetraTheme(darkMode = effectiveDark) {
      TouchKeyboardHost(touchMode = effectiveTouchMode) {
        // Copying the delegated var into a local val lets the null check smart-cast `loaded`
        // inside the branches below.
        val loaded = settings
        if (loaded == null) {
            // Brief blank while settings load.
            Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surfaceContainer))
        } else if (token == null && loaded.boundVenue != null) {
            // PIN login when the terminal is bound to a venue.
            val bound = loaded.boundVenue!!
            // A fixed literal is used when no serial is stored, so PinScreen always gets a
            // non-null serial.
            val serial = loaded.deviceSerial ?: "DESKTOP-SIN-SERIE"
            // onMaintenance saves settings with the venue binding and serial cleared. On the next
            // recomposition `loaded.boundVenue` is null, so with no token the email login branch
            // shows. The PIN success callback builds the venue from the bound one, so VenuePicker
            // is never shown on this path.
            PinScreen(
                api = api,
                boundVenue = bound,
                deviceSerial = serial,
                onMaintenance = {
                    saveSettings(loaded.copy(boundVenue = null, deviceSerial = null))
                },
                onLoggedIn = { body ->
                    token = body.accessToken
                    staffId = body.staffId
                    staffName = listOfNotNull(body.staff?.firstName, body.staff?.lastName)
                        .joinToString(" ").trim().ifBlank { null }
                    role = body.role
                    // The bound venue is known — go straight to the shell.
                    venue = Venue(
                        id = bound.id,
                        name = bound.name,
                        type = bound.type,
                    )
                },
            )
        } else if (token != null && staffId != null) {
            // VenuePicker shows only while venue is null, and picking one switches to MainShell.
            // Logout resets every session field, so routing returns to PinScreen if the terminal
            // is still bound, or to LoginScreen if not.
            if (venue == null) VenuePicker(venues) { venue = it }
            else MainShell(
                api, venue!!, token!!, staffId!!, staffName, role, pendingStore, printer, loaded, ::saveSettings,
                onLogout = { token = null; staffId = null; staffName = null; role = null; venues = emptyList(); venue = null },
                startTab = devStartTab,
                openUrl = openUrl,
            )
        } else {
            // Email/password login for terminals not bound to a venue.
            LoginScreen(api, devLogin = devLogin) { body ->
                token = body.accessToken
                // On this path staffId is the user's id, which LoginScreen has already checked is
                // non-null before calling back.
                val u = body.user
                staffId = u?.id
                staffName = listOfNotNull(u?.firstName, u?.lastName).joinToString(" ").trim().ifBlank { null }
                venues = u?.venues ?: emptyList()
                // A single venue is chosen at once. Otherwise the first venue whose name contains
                // devVenueName (ignoring case) is chosen, or null if there is none. For example,
                // venues "Centro" and "Norte" with devVenueName "nor" pick "Norte". With no dev
                // name, two venues leave venue null and the picker appears. Zero venues also give
                // null, and the picker shows its empty message.
                venue = venues.singleOrNull()
                    ?: devVenueName?.let { want -> venues.firstOrNull { it.name.contains(want, ignoreCase = true) } }
            }
        }
      }
    }
}

/**
 * Holds the form fields, the loading flag and the error text. The outside only learns of a login
 * through onLoggedIn, and only on success.
 */
@Composable
private fun LoginScreen(api: IxnetraApi, devLogin: Pair<String, String>? = null, onLoggedIn: (LoginRes) -> Unit) {
    var email by remember { mutableStateOf(devLogin?.first ?: "") }
    var password by remember { mutableStateOf(devLogin?.second ?: "") }
    var loading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // Runs api.login on the IO dispatcher. Any Throwable becomes a failed LoginRes carrying the
    // exception message or a fixed text, so a network failure shows as an error rather than
    // escaping the coroutine. Success also needs a non-null access token and user id, the two
    // values Root needs to leave the login branch.
    suspend fun doLogin() {
        loading = true; error = null
        val res = withContext(Dispatchers.IO) {
            try { api.login(email, password) } catch (t: Throwable) { LoginRes(false, message = t.message ?: "Sin conexión") }
        }
        // loading is cleared before the outcome is checked, so the button stops loading on both
        // success and failure.
        loading = false
        if (res.success && res.accessToken != null && res.user?.id != null) onLoggedIn(res)
        else error = res.message ?: "Credenciales inválidas"
    }
    // Dev autorun: with pre-filled credentials, submit once on mount. No-op when devLogin is null.
    LaunchedEffect(devLogin) {
        // The effect is keyed on devLogin, so it runs once on mount and again only if devLogin
        // changes. The blank checks stop an auto-submit when the pre-filled values are empty.
        if (devLogin != null && email.isNotBlank() && password.isNotBlank()) doLogin()
    }
    Box(
        Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surfaceContainer),
        contentAlignment = Alignment.Center,
    ) {
        Card(
            modifier = Modifier.widthIn(max = 420.dp).padding(24.dp),
            shape = RoundedCornerShape(20.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
            elevation = CardDefaults.cardElevation(defaultElevation = 3.dp),
        ) {
            Column(Modifier.padding(32.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Box(
                    Modifier.size(52.dp).clip(RoundedCornerShape(14.dp)).background(MaterialTheme.colorScheme.primary),
                    contentAlignment = Alignment.Center,
                ) { Text("A", color = MaterialTheme.colorScheme.onPrimary, fontSize = 28.sp, fontWeight = FontWeight.Black) }
                Spacer(Modifier.height(16.dp))
                Text("Ixnetra POS", style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
                Text("Inicia sesión con tu cuenta", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
                Spacer(Modifier.height(24.dp))
                IxnetraPillTextField(
                    value = email,
                    onValueChange = { email = it; error = null },
                    placeholder = "Correo",
                    keyboardType = KeyboardType.Email,
                    modifier = Modifier.fillMaxWidth(),
                )
                Spacer(Modifier.height(12.dp))
                IxnetraPillTextField(
                    value = password,
                    onValueChange = { password = it; error = null },
                    placeholder = "Contraseña",
                    keyboardType = KeyboardType.Password,
                    visualTransformation = PasswordVisualTransformation(),
                    modifier = Modifier.fillMaxWidth(),
                )
                // The error text and its spacer appear only after a failed attempt, and go away on
                // the next edit or submit.
                if (error != null) {
                    Spacer(Modifier.height(12.dp))
                    Text(error!!, color = MaterialTheme.colorScheme.error, fontSize = 13.sp)
                }
                Spacer(Modifier.height(20.dp))
                // The button stays disabled while either field is blank, so doLogin is never
                // started from here with an empty email or password.
                PrimaryButton(
                    text = "Entrar",
                    onClick = { scope.launch { doLogin() } },
                    enabled = email.isNotBlank() && password.isNotBlank(),
                    loading = loading,
                    fullWidth = true,
                )
                Spacer(Modifier.height(12.dp))
                // Shows the host the api reports, so staff can see which server the credentials go
                // to.
                Text("Conecta a ${api.displayHost}", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp)
            }
        }
    }
}

/**
 * Lists venue names as plain clickable rows, and a tap passes that venue to onPick. An empty list
 * shows a notice above an empty LazyColumn, with no way forward from this screen.
 */
@Composable
private fun VenuePicker(venues: List<Venue>, onPick: (Venue) -> Unit) {
    Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surfaceContainer), contentAlignment = Alignment.Center) {
        Column(Modifier.widthIn(max = 480.dp).padding(24.dp)) {
            Text("Elige una sucursal", style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(16.dp))
            if (venues.isEmpty()) Text("Tu cuenta no tiene venues asignadas.", color = MaterialTheme.colorScheme.onSurfaceVariant)
            LazyColumn {
                items(venues) { v ->
                    Text(v.name, modifier = Modifier.fillMaxWidth().clickable { onPick(v) })
                }
            }
        }
    }
}
