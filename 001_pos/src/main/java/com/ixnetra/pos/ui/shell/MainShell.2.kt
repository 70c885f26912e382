package com.ixnetra.pos.ui.shell

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.api.IxnetraApi
import com.ixnetra.pos.core.api.PrintStationsApi
import com.ixnetra.pos.core.model.Venue
import com.ixnetra.pos.core.model.VenueConfig
import com.ixnetra.pos.core.printing.ComandaDispatcher
import com.ixnetra.pos.core.printing.ComandaPrintCenter
import com.ixnetra.pos.core.printing.PosSettings
import com.ixnetra.pos.core.printing.PrintConfigCache
import com.ixnetra.pos.core.printing.PrinterPort
import com.ixnetra.pos.core.sync.PendingStore
import com.ixnetra.pos.core.sync.SyncManager
import com.ixnetra.pos.core.util.nowEpochMillis
import com.ixnetra.pos.ui.checkout.CartController
import com.ixnetra.pos.ui.checkout.CatalogState
import com.ixnetra.pos.ui.checkout.PaymentSession
import com.ixnetra.pos.ui.checkout.parseHexColor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Shell principal: tabs, área de contenido y modal de sincronización.
 */
@Composable
fun MainShell(
    api: IxnetraApi,
    venue: Venue,
    token: String,
    staffId: String,
    printStationsApi: PrintStationsApi? = null,
    staffName: String? = null,
    role: String? = null,
    pendingStore: PendingStore,
    printer: PrinterPort,
    settings: PosSettings,
    onSettingsChange: (PosSettings) -> Unit,
    printConfigCache: PrintConfigCache? = null,
    comandaDispatcher: ComandaDispatcher? = null,
    comandaPrintCenter: ComandaPrintCenter? = null,
    devStartTab: String? = null,
    // Abre un link en el navegador. Default no-op si no lo provee el caller.
    openUrl: ((String) -> Unit)? = {},
    onLogout: () -> Unit,
) {
    val tabs = remember(venue.id) { tabsFor(venue, role) }
    val selected = remember(venue.id) {
        // The developer tab is matched by name, ignoring case. The default is the first tab with
        // no phase, and first() throws if every tab has one.
        mutableStateOf(devStartTab?.let { d -> tabs.firstOrNull { it.name.equals(d, true) } } ?: tabs.first { it.phase == null })
    }
    val catalog = remember(venue.id) { CatalogState(api, venue, token) }
    val cart = remember(venue.id) { CartController() }
    val sync = remember(venue.id) { SyncManager(api, pendingStore, { token }) }
    // Lambdas handed to the session read this holder, so they see the latest settings rather than
    // the value captured when the session was first remembered.
    val currentSettings = androidx.compose.runtime.rememberUpdatedState(settings)
    // Config dinámica del venue: colores de marca (pintan el ColorScheme abajo). Se carga una vez
    // al entrar; si no se pudo, queda null → la paleta por defecto.
    val venueConfig = remember(venue.id) { mutableStateOf<VenueConfig?>(null) }
    val scope = rememberCoroutineScope()
    // Despacho de comanda: el caller puede inyectar el despachador y el centro; si no, se crean
    // por venue sobre el puerto de impresión de este POS.
    // El centro vive por venue y singular en el shell.
    val dispatcher = comandaDispatcher ?: remember(venue.id) { ComandaDispatcher(printer) }
    // Built on whichever dispatcher was chosen above, injected or local, so both print through the
    // same one.
    val printCenter = comandaPrintCenter ?: remember(venue.id) { ComandaPrintCenter(dispatcher, ::nowEpochMillis) }
    val session = remember(venue.id) {
        PaymentSession(api, venue, token, staffId, sync, printer, dispatcher, printCenter, printConfigCache, scope, role,
            { venueConfig.value }, { currentSettings.value })
    }
    // Al entrar en Vender o Cobrar, refresca en IO la config de impresión del venue.
    LaunchedEffect(selected.value) {
        if (selected.value == ShellTab.VENDER || selected.value == ShellTab.COBRAR)
            // Runs again on every switch into either tab, and does nothing when no cache was
            // given.
            withContext(Dispatchers.IO) { printConfigCache?.refresh(venue.id, token) }
    }
    // Estado modal (bind de plantilla, sync) + marca de última actividad (para el auto-lock).
    val bindError = remember { mutableStateOf<String?>(null) }
    val bindSuccessSerial = remember { mutableStateOf<String?>(null) }
    val showSync = remember { mutableStateOf(false) }
    val impresionOpen = remember { mutableStateOf(false) }  // modal de Estado de la impresora
    val lastActivity = remember { mutableStateOf(nowEpochMillis()) }
    // Auto-lock: con el setting en minutos > 0, un tick revisa inactividad y cierra sesión si se
    // cruzó el umbral. 0 = off.
    val autoLockMinutes = settings.autoLockMinutes
    // Keyed on the minutes value, so changing the setting cancels the running loop and starts a
    // new one with the new threshold.
    androidx.compose.runtime.LaunchedEffect(autoLockMinutes) {
        val mins = settings.autoLockMinutes
        if (mins <= 0) return@LaunchedEffect
        while (true) {
            kotlinx.coroutines.delay(15_000)
            // Minutes are widened to Long before scaling, so large settings cannot overflow Int.
            // For example, 5 minutes gives 300_000 ms, and with a 15 s tick the logout lands at
            // most 15 s after the threshold.
            if (nowEpochMillis() - lastActivity.value >= mins * 60_000L) { onLogout(); break }
        }
    }
    // Banner de actualización. NONE / sin update NO avisan (`hasUpdate` del backend, defensa extra
    // `updateMode != NONE`). `updateBannerDismissed` se reabre al llegar un FORCE.
    val updateInfo = remember { mutableStateOf<com.ixnetra.pos.core.model.UpdateInfo?>(null) }
    val updateBannerDismissed = remember { mutableStateOf(false) }
    val updateForced = updateInfo.value?.updateMode == "FORCE"  // FORZAR: bloqueante, sin escape.

    // Datos que se piden AL ENTRAR: el sync, la config de marca, el plan y el check de versión.
    // LaunchedEffect(venue.id) corre una vez por venue. Best-effort: un error deja los defaults.
    LaunchedEffect(venue.id) {
        // The loop runs in the composition scope, so it stops when the shell leaves composition.
        sync.startLoop(scope)
        sync.syncNow()
        // Config de marca. Best-effort: si falla, queda null → la paleta por defecto.
        when (val c = withContext(Dispatchers.IO) { loadVenueConfig(api, venue.id, token) }) {
            is ApiResult.Ok -> venueConfig.value = c.value
            else -> Unit
        }
        // Plan del venue (tier / exento), una vez al entrar.
        when (val p = withContext(Dispatchers.IO) { loadVenuePlan(api, venue.id, token) }) {
            is ApiResult.Ok -> onSettingsChange(currentSettings.value.copy(tier = p.value?.tier, exempt = p.value?.exempt ?: false))
            else -> Unit
        }
        // Poll del aviso de actualización: cada 1 h mientras el shell viva.
        while (true) {
            when (val c = withContext(Dispatchers.IO) { checkForUpdate(api) }) {
                is ApiResult.Ok -> c.value?.let { r ->
                    if (r.hasUpdate && r.update != null && r.update.updateMode != "NONE") {
                        updateInfo.value = r.update
                        // A FORCE re-opens the banner even if the user dismissed an earlier one.
                        if (r.update.updateMode == "FORCE") updateBannerDismissed.value = false
                    }
                }
                else -> Unit  // best-effort: sin aviso, la app sigue
            }
            // Fallback: muestra el BANNER cuando el server manda un versionCode más nuevo que este
            // build (70). No se consulta con un FORCE vigente.
            if (updateInfo.value?.updateMode != "FORCE") {
                // Skipped under FORCE because the promoted copy is stamped BANNER and would
                // otherwise downgrade the blocking mode. A server versionCode must beat both 70
                // and the shown one; with 72 shown, 71 is ignored.
                when (val c = withContext(Dispatchers.IO) { loadUpdateInfo(api) }) {
                    is ApiResult.Ok -> c.value?.takeIf { it.versionCode > 70 }?.let { u ->
                        // Solo promueve si es más nuevo que lo mostrado.
                        if (u.versionCode > (updateInfo.value?.versionCode ?: 0)) updateInfo.value = u.copy(updateMode = "BANNER")
                    }
                    else -> Unit
                }
            }
            // The delay sits at the end, so the first check runs as soon as the venue is entered.
            kotlinx.coroutines.delay(3_600_000L)  // 1 h
        }
    }
    // Paleta por venue con fallback a la paleta por defecto: solo se recolorea `primary` con el
    // color de marca; el resto del esquema queda igual.
    val brand = parseHexColor(venueConfig.value?.primaryColor)
    val base = MaterialTheme.colorScheme
    // Only primary changes; an unparsable or missing color keeps the inherited scheme.
    val scheme = if (brand != null) base.copy(primary = brand) else base
    MaterialTheme(colorScheme = scheme) {
        Box(modifier = androidx.compose.ui.Modifier.fillMaxSize()) {
            MainShellContent(settings, lastActivity, printCenter, sync, printStationsApi, venue, printer, onSettingsChange, updateForced, onLogout, tabs, selected, showSync, updateInfo, updateBannerDismissed, openUrl, catalog, cart, session, staffName, role, scope, api, token, printConfigCache, bindError, bindSuccessSerial, impresionOpen)
        }
    }
}

/**
 * Unknown tab ids are dropped. If nothing survives the role filter, the fixed fallback list is
 * used.
 */
private fun tabsFor(venue: Venue, role: String?): List<ShellTab> =
    venue.posTabs
        .mapNotNull { id -> ShellTab.fromId(id) }
        // Ficha de empleado y calendario de turnos son del admin: al resto no se les muestra el tab.
        .filter { it != ShellTab.TURNOS || isManagerRole(role) }
        .ifEmpty { ShellTab.FALLBACK }

/**
 * A blank or empty name yields the dot placeholder.
 */
private fun venueInitial(name: String): String =
    name.trim().firstOrNull()?.uppercase() ?: "·"
