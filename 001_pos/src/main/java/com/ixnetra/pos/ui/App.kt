/*
 * Root keeps the login session (token, staff id, name, role, venues, selected venue) and the
 * loaded POS settings, and picks one screen from them: a blank surface until settings load, the
 * PIN screen for a terminal bound to a venue, the venue picker or MainShell once signed in, and
 * email login otherwise. Every settings change goes through saveSettings, which updates the
 * in-memory copy at once and persists it in the background; the print config cache is routed
 * through the same path. The comanda dispatcher and print center are remembered here, so pending
 * comandas outlive logout and venue picking. They are cleared only when the venue changes or the
 * terminal is unbound.
 */
package com.ixnetra.pos.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.unit.dp
import com.ixnetra.pos.core.api.IxnetraApi
import com.ixnetra.pos.core.api.PrintStationsApi
import com.ixnetra.pos.core.model.Venue
import com.ixnetra.pos.core.printing.ComandaDispatcher
import com.ixnetra.pos.core.printing.ComandaPrintCenter
import com.ixnetra.pos.core.printing.PosSettings
import com.ixnetra.pos.core.printing.PrintConfigCache
import com.ixnetra.pos.core.printing.PrinterPort
import com.ixnetra.pos.core.printing.SettingsStore
import com.ixnetra.pos.core.sync.PendingStore
import com.ixnetra.pos.designsystem.components.keyboard.TouchKeyboardHost
import com.ixnetra.pos.designsystem.theme.IxnetraTheme
import com.ixnetra.pos.ui.login.LoginScreen
import com.ixnetra.pos.ui.pin.PinScreen
import com.ixnetra.pos.ui.shell.MainShell
import kotlinx.coroutines.launch

@Composable
fun Root(
    api: IxnetraApi,
    pendingStore: PendingStore,
    printer: PrinterPort,
    settingsStore: SettingsStore,
    printStationsApi: PrintStationsApi? = null,
    devLogin: Pair<String, String>? = null,
    devVenueName: String? = null,
    devStartTab: String? = null,
    devAlwaysOnTop: Boolean = false,
    /** El host abre una URL. */
    openUrl: (String) -> Unit = {},
    /** El host aplica el modo "siempre encima" a la ventana. */
    onAlwaysOnTopChange: (Boolean) -> Unit = {},
) {
    // Session state is remembered without keys, so it lasts as long as Root stays composed. It
    // stays null until a PIN or login callback fills it, and onLogout resets it.
    var token by remember { mutableStateOf<String?>(null) }
    var staffId by remember { mutableStateOf<String?>(null) }
    var staffName by remember { mutableStateOf<String?>(null) }
    var role by remember { mutableStateOf<String?>(null) }
    var venues by remember { mutableStateOf<List<Venue>>(emptyList()) }
    var venue by remember { mutableStateOf<Venue?>(null) }
    // Null means settings are still loading, and the when below then shows only the splash
    // surface.
    var pos by remember { mutableStateOf<PosSettings?>(null) }
    val scope = rememberCoroutineScope()

    // Actualiza los ajustes en memoria y los persiste en segundo plano.
    fun saveSettings(new: PosSettings) {
        // The in-memory value is set before the launch, so the next recomposition sees the new
        // settings even while the store write is pending or fails.
        pos = new
        scope.launch { settingsStore.save(new) }
    }

    // Keyed on Unit, so settings load once each time Root enters composition.
    LaunchedEffect(Unit) { pos = settingsStore.load() }

    // Caché de estaciones de impresión, solo si el host ofrece la API de estaciones.
    val printConfigCache = remember(settingsStore, printStationsApi) {
        // Without a stations API this stays null, and MainShell receives no cache.
        printStationsApi?.let {
            // The cache reads and writes through Root's copy, so a later saveSettings keeps cachedPrintConfig.
            PrintConfigCache(object : SettingsStore {
                // Prefers Root's current settings and reads the store only while the first load
                // has not finished.
                override suspend fun load() = pos ?: settingsStore.load()
                override suspend fun save(settings: PosSettings) = saveSettings(settings)
            }, it, { System.currentTimeMillis() })
        }
    }

    // El motor de impresión vive en Root para sobrevivir al flujo PIN/venue.
    val comandaDispatcher = remember(printer) { ComandaDispatcher(printer) }
    val comandaPrintCenter =
        remember(comandaDispatcher) {
            ComandaPrintCenter(comandaDispatcher, { System.currentTimeMillis() })
        }

    // This starts as null, so the first venue chosen after start never triggers a clear.
    var lastActiveVenueId by remember { mutableStateOf<String?>(null) }

    // Limpiar las comandas pendientes solo al cambiar de venue, no al volver a la misma.
    LaunchedEffect(venue?.id) {
        // Example: venue A is active, then logout sets venue to null and this returns early,
        // leaving A recorded. Picking B then clears pending comandas, while picking A again does
        // not.
        val id = venue?.id ?: return@LaunchedEffect
        if (lastActiveVenueId != null && lastActiveVenueId != id) comandaPrintCenter.clearAll()
        lastActiveVenueId = id
    }

    // A local copy lets the branches below use p as non-null after the null check.
    val p = pos
    // Mantener la ventana "siempre encima" sincronizada con la preferencia guardada; `devAlwaysOnTop` la fuerza.
    LaunchedEffect(p?.alwaysOnTop) { p?.let { onAlwaysOnTopChange(it.alwaysOnTop || devAlwaysOnTop) } }
    // Until settings load, dark mode defaults to off and touch mode to on.
    IxnetraTheme(darkMode = p?.darkMode ?: false) {
        TouchKeyboardHost(touchMode = p?.touchMode ?: true) {
            // Branch order matters. A bound terminal with no token always gets the PIN screen. A
            // token with a null staffId, as when the login response has no user, falls through to
            // the login screen.
            when {
                // splash mínimo mientras lee settings
                p == null -> Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surfaceContainer))
                // 1) Terminal vinculado sin sesión → PIN del staff
                token == null && p.boundVenue != null -> PinScreen(api, p.boundVenue!!, p.deviceSerial ?: "DESKTOP-SIN-SERIE", {
                    // Pending comandas are cleared before the bound venue, serial and cached print
                    // config are dropped. The new settings then send the next composition to login.
                    comandaPrintCenter.clearAll()
                    saveSettings(p.copy(boundVenue = null, deviceSerial = null, cachedPrintConfig = null))
                }) { res ->
                    token = res.accessToken
                    // The PIN path sets venue straight from the bound venue, so the picker is
                    // skipped and venues stays empty.
                    staffId = res.staffId
                    // First and last name are joined with a space and trimmed. A name with only a
                    // first part gives just that part, and when both parts are missing the blank
                    // result becomes null.
                    staffName = res.staff?.let { listOfNotNull(it.firstName, it.lastName).joinToString(" ").trim().ifBlank { null } }
                    role = res.role
                    venue = Venue(p.boundVenue!!.id, p.boundVenue!!.name, p.boundVenue!!.type)
                }
                // 2) Sesión del staff → Shell (con switcher de sucursal si es multi-venue)
                token != null && staffId != null -> {
                    val v = venue
                    // The picker appears when login returned zero or several venues and no dev
                    // venue name matched.
                    if (v == null) VenuePicker(venues) { venue = it }
                    else MainShell(api, v, token!!, staffId!!, printStationsApi, staffName, role, pendingStore, printer, settings = p, onSettingsChange = ::saveSettings,
                        printConfigCache = printConfigCache, comandaDispatcher = comandaDispatcher, comandaPrintCenter = comandaPrintCenter,
                        devStartTab = devStartTab, openUrl = openUrl, onLogout = {
                            token = null; staffId = null; staffName = null; role = null; venues = emptyList(); venue = null
                        })
                }
                // 3) Login del staff
                else -> LoginScreen(api, devLogin, p.lastLoginEmail, { email -> saveSettings(p.copy(lastLoginEmail = email)) }) { res ->
                    token = res.accessToken
                    // If the response has no user, staffId stays null and the login screen is
                    // shown again.
                    staffId = res.user?.id
                    staffName = res.user?.let { listOfNotNull(it.firstName, it.lastName).joinToString(" ").trim().ifBlank { null } }
                    val vs = res.user?.venues.orEmpty()
                    venues = vs
                    // One venue is chosen automatically. With several venues, devVenueName picks
                    // the first whose name contains it, ignoring case. Otherwise venue stays null
                    // and the picker opens.
                    venue = vs.singleOrNull() ?: devVenueName?.let { name -> vs.firstOrNull { it.name.contains(name, true) } }
                }
            }
        }
    }
}

@Composable
private fun VenuePicker(venues: List<Venue>, onPick: (Venue) -> Unit) {
    Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surfaceContainer), contentAlignment = Alignment.Center) {
        Column(Modifier.widthIn(max = 480.dp).padding(24.dp), horizontalAlignment = Alignment.Start) {
            Text("Elige una sucursal", style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(16.dp))
            if (venues.isEmpty()) Text("Tu cuenta no tiene venues asignadas.", color = MaterialTheme.colorScheme.onSurfaceVariant)
            LazyColumn {
                items(venues) { v ->
                    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp).clip(RoundedCornerShape(12.dp)).background(MaterialTheme.colorScheme.surfaceContainerLow).clickable { onPick(v) }.padding(14.dp)) {
                        Text(v.name, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                        // A venue with no type shows an empty label.
                        Text(v.type ?: "", color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
            }
        }
    }
}
