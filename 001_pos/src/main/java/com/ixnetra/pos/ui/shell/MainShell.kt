/*
 * Builds the main point-of-sale screen for one venue, with a navigation rail on one side and the
 * selected tab's content on the other. The venue type is mapped to a category, and that category
 * plus the role's permissions decide which tabs appear and what they are called. MainShell creates
 * the objects that live for one venue: catalog, cart, sync manager, comanda dispatcher, print
 * center and payment session. It also holds the modal flags, then passes everything to
 * MainShellContentComposable, which draws the rail, the tab content, the banners, the overlays and
 * the dialogs. On entering a venue it starts sync, loads brand colors and plan, and then checks
 * for updates every hour; another loop logs out after a period with no touches. In this file
 * settings change only by passing a copied PosSettings to onSettingsChange.
 */
package com.ixnetra.pos.ui.shell

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Logout
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.rounded.CloudSync
import androidx.compose.material3.Badge
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.NavigationRailItemDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.api.IxnetraApi
import com.ixnetra.pos.core.api.PrintStationsApi
import com.ixnetra.pos.core.auth.Permissions
import com.ixnetra.pos.core.model.AppVersion
import com.ixnetra.pos.core.model.UpdateInfo
import com.ixnetra.pos.core.model.Venue
import com.ixnetra.pos.core.model.VenueConfig
import com.ixnetra.pos.core.model.newIdempotencyId
import com.ixnetra.pos.core.printing.BoundVenue
import com.ixnetra.pos.core.printing.ComandaDispatcher
import com.ixnetra.pos.core.printing.ComandaPrintCenter
import com.ixnetra.pos.core.printing.PosSettings
import com.ixnetra.pos.core.printing.PrintConfigCache
import com.ixnetra.pos.core.printing.PrinterConfig
import com.ixnetra.pos.core.printing.PrinterPort
import com.ixnetra.pos.core.sync.PendingStore
import com.ixnetra.pos.core.sync.SyncManager
import com.ixnetra.pos.core.util.nowEpochMillis
import com.ixnetra.pos.designsystem.components.IxnetraDialog
import com.ixnetra.pos.designsystem.components.Pill
import com.ixnetra.pos.designsystem.components.PrimaryButton
import com.ixnetra.pos.designsystem.theme.IxnetraOnPrimaryLight
import com.ixnetra.pos.designsystem.theme.IxnetraPrimaryDark
import com.ixnetra.pos.designsystem.theme.IxnetraPrimaryLight
import com.ixnetra.pos.designsystem.theme.IxnetraTheme
import com.ixnetra.pos.designsystem.theme.nitidoLight
import com.ixnetra.pos.designsystem.theme.tileBlue
import com.ixnetra.pos.designsystem.theme.tileGreen
import com.ixnetra.pos.designsystem.theme.tileOrange
import com.ixnetra.pos.designsystem.theme.tilePink
import com.ixnetra.pos.designsystem.theme.tilePurple
import com.ixnetra.pos.designsystem.theme.tileStone
import com.ixnetra.pos.designsystem.theme.tileTeal
import com.ixnetra.pos.ui.checkout.CartController
import com.ixnetra.pos.ui.checkout.CatalogState
import com.ixnetra.pos.ui.checkout.PaymentSession
import com.ixnetra.pos.ui.checkout.parseHexColor
import com.ixnetra.pos.ui.sync.SyncPanel
import com.ixnetra.pos.ui.impresion.ComandaRecoveryCard
import com.ixnetra.pos.ui.impresion.ImpresionScreen
import com.ixnetra.pos.ui.impresion.ImpresionState
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.ixnetra.pos.core.model.ServiceOption
import com.ixnetra.pos.designsystem.components.PlanGate
import com.ixnetra.pos.ui.caja.CajaScreen
import com.ixnetra.pos.ui.catalogo.CatalogoScreen
import com.ixnetra.pos.ui.checkout.CheckoutScreen
import com.ixnetra.pos.ui.clientes.CustomersScreen
import com.ixnetra.pos.ui.cocina.CocinaScreen
import com.ixnetra.pos.ui.horarios.TimeclockScreen
import com.ixnetra.pos.ui.inventario.InventarioScreen
import com.ixnetra.pos.ui.mesas.MesasScreen
import com.ixnetra.pos.ui.reservas.ReservationsScreen
import com.ixnetra.pos.ui.settings.SettingsScreen
import com.ixnetra.pos.ui.ventas.VentasScreen

/**
 * Maps a venue type string to its category, filled group by group with put. Keys match exactly and
 * are case-sensitive. Through categoryOf, a null type gives FOOD, "HOTEL" gives HOSPITALITY, and
 * an unlisted type such as "hotel" in lowercase gives RETAIL.
 */
private val CATEGORY_BY_TYPE: Map<String, VenueCategory> = buildMap {
    // FOOD types get the tables/kitchen tab set in tabsFor.
    listOf(
        "RESTAURANT", "BAR", "CAFE", "BAKERY", "FOOD_TRUCK", "FAST_FOOD", "CATERING", "CLOUD_KITCHEN"
    ).forEach { put(it, VenueCategory.FOOD) }
    // RETAIL also catches every unlisted type through categoryOf's fallback.
    listOf(
        "RETAIL_STORE", "JEWELRY", "CLOTHING", "ELECTRONICS", "PHARMACY", "CONVENIENCE_STORE",
        "SUPERMARKET", "LIQUOR_STORE", "FURNITURE", "HARDWARE", "BOOKSTORE", "PET_STORE", "TELECOMUNICACIONES"
    ).forEach { put(it, VenueCategory.RETAIL) }
    // SERVICES is the only category whose CITAS tab keeps the generic label in tabLabel.
    listOf(
        "SALON", "SPA", "FITNESS", "CLINIC", "VETERINARY", "AUTO_SERVICE", "LAUNDRY", "REPAIR_SHOP"
    ).forEach { put(it, VenueCategory.SERVICES) }
    listOf("HOTEL", "HOSTEL", "RESORT").forEach { put(it, VenueCategory.HOSPITALITY) }
    // NIGHTCLUB is listed under ENTERTAINMENT, but tabsFor tests it as food-like before it ever
    // looks at the category.
    listOf("CINEMA", "ARCADE", "EVENT_VENUE", "NIGHTCLUB").forEach { put(it, VenueCategory.ENTERTAINMENT) }
}

/** Categoría del venue · sin tipo → FOOD · tipo desconocido → RETAIL (default mixto). */
fun categoryOf(venue: Venue): VenueCategory =
    venue.type?.let { CATEGORY_BY_TYPE[it] ?: VenueCategory.RETAIL } ?: VenueCategory.FOOD

/** Tabs que el venue muestra · según categoría + NIGHTCLUB como venue especial. */
fun tabsFor(venue: Venue, role: String? = null): List<ShellTab> {
    // NIGHTCLUB is caught here, so it gets the MESAS/COBRAR/COCINA set even though its category is
    // ENTERTAINMENT. Because the when takes the first matching branch, this check has to stay
    // ahead of the entertainment branch.
    val foodLike = categoryOf(venue) == VenueCategory.FOOD || venue.type == "NIGHTCLUB"
    // The services, hospitality and non-ARCADE entertainment lists hold the same tabs; only the
    // CITAS label differs, through tabLabel. ARCADE falls to the else branch and gets no CITAS.
    // INICIO is added in front of whichever list is picked. The role filters then drop CITAS,
    // CATALOGO or CLIENTES one by one, so a PHARMACY venue whose role fails only canManageMenu
    // shows INICIO, VENDER, INVENTARIO, CLIENTES, CAJA, VENTAS, HORARIOS, MAS.
    val base = when {
        // restaurante + NIGHTCLUB (usa el flujo de comida/mesas)
        foodLike -> listOf(
            ShellTab.MESAS, ShellTab.COBRAR, ShellTab.COCINA, ShellTab.CITAS, ShellTab.CATALOGO,
            ShellTab.CLIENTES, ShellTab.CAJA, ShellTab.VENTAS, ShellTab.HORARIOS, ShellTab.MAS,
        )
        // servicios → con citas
        categoryOf(venue) == VenueCategory.SERVICES -> listOf(
            ShellTab.VENDER, ShellTab.CITAS, ShellTab.INVENTARIO, ShellTab.CATALOGO,
            ShellTab.CLIENTES, ShellTab.CAJA, ShellTab.VENTAS, ShellTab.HORARIOS, ShellTab.MAS,
        )
        // hoteles → reservas (CITAS = "Reservas" vía tabLabel por categoría)
        categoryOf(venue) == VenueCategory.HOSPITALITY -> listOf(
            ShellTab.VENDER, ShellTab.CITAS, ShellTab.INVENTARIO, ShellTab.CATALOGO,
            ShellTab.CLIENTES, ShellTab.CAJA, ShellTab.VENTAS, ShellTab.HORARIOS, ShellTab.MAS,
        )
        // entretenimiento excepto ARCADE → con reservas
        categoryOf(venue) == VenueCategory.ENTERTAINMENT && venue.type != "ARCADE" -> listOf(
            ShellTab.VENDER, ShellTab.CITAS, ShellTab.INVENTARIO, ShellTab.CATALOGO,
            ShellTab.CLIENTES, ShellTab.CAJA, ShellTab.VENTAS, ShellTab.HORARIOS, ShellTab.MAS,
        )
        // tienda/mix (y ARCADE) → sin citas
        else -> listOf(
            ShellTab.VENDER, ShellTab.INVENTARIO, ShellTab.CATALOGO, ShellTab.CLIENTES,
            ShellTab.CAJA, ShellTab.VENTAS, ShellTab.HORARIOS, ShellTab.MAS,
        )
    }
    // Gates por rol: CITAS/Reservas, CATALOGO y CLIENTES solo aparecen si el rol tiene el permiso.
    return (listOf(ShellTab.INICIO) + base)
        .filter { !(it == ShellTab.CITAS && !Permissions.canReservations(role)) }
        .filter { !(it == ShellTab.CATALOGO && !Permissions.canManageMenu(role)) }
        .filter { !(it == ShellTab.CLIENTES && !Permissions.canManageCustomers(role)) }
}

/** Etiqueta con el vocabulario del giro (ShellTab.label es el genérico). */
fun tabLabel(tab: ShellTab, venue: Venue): String = when {
    // Every category other than SERVICES, FOOD included, shows CITAS as "Reservas". A SALON shows
    // the generic tab.label instead.
    tab == ShellTab.CITAS && categoryOf(venue) != VenueCategory.SERVICES -> "Reservas"
    else -> tab.label
}

/** Color de acento de cada tab. */
fun accentColorFor(tab: ShellTab): Color = when (tab) {
    // The when is used as a value and has no else, so every ShellTab value needs a branch; adding
    // a tab breaks compilation until a color is given here. Some colors are shared: MESAS and
    // CATALOGO both use tileTeal, and CLIENTES and COCINA both use the error color.
    ShellTab.VENDER, ShellTab.COBRAR -> tileBlue
    ShellTab.MESAS -> tileTeal
    ShellTab.CITAS -> tilePurple
    ShellTab.INVENTARIO -> tileOrange
    ShellTab.CATALOGO -> tileTeal
    ShellTab.CLIENTES -> nitidoLight.error
    ShellTab.CAJA -> tileGreen
    ShellTab.VENTAS -> tilePink
    ShellTab.HORARIOS -> nitidoLight.warning
    ShellTab.COCINA -> nitidoLight.error
    ShellTab.INICIO, ShellTab.MAS -> tileStone
}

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
    // Keyed only on venue.id, so a different role for the same venue keeps the list that was
    // computed first.
    val tabs = remember(venue.id) { tabsFor(venue, role) }
    // The selected tab is held in state keyed on the venue, so switching venue resets the
    // selection.
    val selected = remember(venue.id) {
        // devStartTab is compared to the enum names ignoring case ("cocina" selects COCINA if that
        // tab is in the list). Without a match, the first tab with a null phase is used; first
        // throws if no tab has a null phase.
        mutableStateOf(devStartTab?.let { d -> tabs.firstOrNull { it.name.equals(d, true) } } ?: tabs.first { it.phase == null })
    }
    // Catalog, cart and sync manager are rebuilt whenever venue.id changes, so nothing from one
    // venue's cart or queue carries into another.
    val catalog = remember(venue.id) { CatalogState(api, venue, token) }
    val cart = remember(venue.id) { CartController() }
    // The token lambda captures the token value of the composition that created the manager.
    // Because the manager is remembered, a later token for the same venue is not seen here.
    val sync = remember(venue.id) { SyncManager(api, pendingStore, { token }) }
    // rememberUpdatedState lets the lambdas handed to PaymentSession read the newest settings
    // without rebuilding the session.
    val currentSettings = androidx.compose.runtime.rememberUpdatedState(settings)
    // Config dinámica del venue: colores de marca (pintan el ColorScheme abajo). Se carga una vez
    // al entrar; si no se pudo, queda null → la paleta por defecto.
    val venueConfig = remember(venue.id) { mutableStateOf<VenueConfig?>(null) }
    // Jobs launched in this scope, including the sync loop and the session's work, are cancelled
    // when MainShell leaves composition.
    val scope = rememberCoroutineScope()
    // Despacho de comanda: el caller puede inyectar el despachador y el centro; si no, se crean
    // por venue sobre el puerto de impresión de este POS.
    // El centro vive por venue y singular en el shell.
    val dispatcher = comandaDispatcher ?: remember(venue.id) { ComandaDispatcher(printer) }
    // The print center wraps the dispatcher chosen above and takes nowEpochMillis as its clock.
    val printCenter = comandaPrintCenter ?: remember(venue.id) { ComandaPrintCenter(dispatcher, ::nowEpochMillis) }
    // The session gets the config and settings as lambdas, not values. That way it sees brand
    // config that arrives after loading, and settings edits, while keeping the same instance for
    // the venue.
    val session = remember(venue.id) {
        PaymentSession(api, venue, token, staffId, sync, printer, dispatcher, printCenter, printConfigCache, scope, role,
            { venueConfig.value }, { currentSettings.value })
    }
    // Al entrar en Vender o Cobrar, refresca en IO la config de impresión del venue.
    LaunchedEffect(selected.value) {
        // The effect reruns on every tab change but refreshes only for VENDER or COBRAR. With no
        // cache it does nothing, because of the safe call.
        if (selected.value == ShellTab.VENDER || selected.value == ShellTab.COBRAR)
            withContext(Dispatchers.IO) { printConfigCache?.refresh(venue.id, token) }
    }
    // Estado modal (bind de plantilla, sync) + marca de última actividad (para el auto-lock).
    val bindError = remember { mutableStateOf<String?>(null) }
    // A non-null serial opens the "Equipo vinculado" dialog; setting it back to null closes the
    // dialog.
    val bindSuccessSerial = remember { mutableStateOf<String?>(null) }
    // Opens SyncPanel over the shell; the rail's sync buttons set it to true.
    val showSync = remember { mutableStateOf(false) }
    // The overlay opens only if printStationsApi is not null as well; see
    // MainShellContentComposable.
    val impresionOpen = remember { mutableStateOf(false) }  // modal de Estado de la impresora
    // Starts at composition time, so the inactivity clock runs from when the shell first appears,
    // not from login.
    val lastActivity = remember { mutableStateOf(nowEpochMillis()) }
    // Auto-lock: con el setting en minutos > 0, un tick revisa inactividad y cierra sesión si se
    // cruzó el umbral. 0 = off.
    val autoLockMinutes = settings.autoLockMinutes
    // Keyed on the minutes value, so changing the setting cancels the old loop and starts a new
    // one with the new threshold.
    androidx.compose.runtime.LaunchedEffect(autoLockMinutes) {
        // Reads the setting again inside the loop; zero or a negative value ends the effect with
        // no timer.
        val mins = settings.autoLockMinutes
        if (mins <= 0) return@LaunchedEffect
        while (true) {
            // Checks every 15 s, so the logout lands up to about 15 s after the threshold. With 5
            // minutes the limit is 300000 ms, and logout happens between 300 and 315 s after the
            // last touch.
            kotlinx.coroutines.delay(15_000)
            // Multiplying by a Long keeps the millisecond limit in Long arithmetic. The loop
            // breaks after onLogout, so logout is called at most once per run of the effect.
            if (nowEpochMillis() - lastActivity.value >= mins * 60_000L) { onLogout(); break }
        }
    }
    // Banner de actualización. NONE / sin update NO avisan (`hasUpdate` del backend, defensa extra
    // `updateMode != NONE`). `updateBannerDismissed` se reabre al llegar un FORCE.
    val updateInfo = remember { mutableStateOf<com.ixnetra.pos.core.model.UpdateInfo?>(null) }
    // Cleared again only when a FORCE update arrives. After a dismissal, the banner stays hidden
    // for later BANNER updates.
    val updateBannerDismissed = remember { mutableStateOf(false) }
    // Recomputed on each recomposition, so a FORCE stored in updateInfo switches the UI to the
    // blocking overlay right away.
    val updateForced = updateInfo.value?.updateMode == "FORCE"  // FORZAR: bloqueante, sin escape.

    // Datos que se piden AL ENTRAR: el sync, la config de marca, el plan y el check de versión.
    // LaunchedEffect(venue.id) corre una vez por venue. Best-effort: un error deja los defaults.
    LaunchedEffect(venue.id) {
        // The loop is started in the composable's scope, not in this effect, so it runs while
        // MainShell is composed. syncNow then triggers an immediate pass, so nothing waits for the
        // loop's first interval.
        sync.startLoop(scope)
        // The calls that follow run one after another. A slow config fetch delays the plan fetch,
        // and both delay the first update check.
        sync.syncNow()
        // Config de marca. Best-effort: si falla, queda null → la paleta por defecto.
        when (val c = withContext(Dispatchers.IO) { fetchVenueConfig(api, venue, token) }) {
            is ApiResult.Ok -> venueConfig.value = c.value
            else -> Unit
        }
        // Plan del venue (tier / exento), una vez al entrar.
        when (val p = withContext(Dispatchers.IO) { fetchVenuePlan(api, venue, token) }) {
            is ApiResult.Ok -> onSettingsChange(currentSettings.value.copy(planTier = p.value?.tier, planExempt = p.value?.exempt ?: false))
            else -> Unit
        }
        // Poll del aviso de actualización: cada 1 h mientras el shell viva.
        while (true) {
            // The first check runs at once on entry, then once per hour. An error result, or a
            // response with no update or with mode NONE, leaves any earlier updateInfo in place
            // rather than clearing it.
            when (val c = withContext(Dispatchers.IO) { checkForUpdate(api) }) {
                is ApiResult.Ok -> c.value?.let { r ->
                    if (r.hasUpdate && r.update != null && r.update.updateMode != "NONE") {
                        // The newest qualifying update replaces the stored one, even if its
                        // version is lower than the shown one.
                        updateInfo.value = r.update
                        // A FORCE always reopens a dismissed banner flag, although under FORCE the
                        // overlay is shown instead of the banner.
                        if (r.update.updateMode == "FORCE") updateBannerDismissed.value = false
                    }
                }
                else -> Unit  // best-effort: sin aviso, la app sigue
            }
            // Fallback: muestra el BANNER cuando el server manda un versionCode más nuevo que este
            // build (AppVersion.CODE). No se consulta con un FORCE vigente.
            if (updateInfo.value?.updateMode != "FORCE") {
                // Skipped under FORCE because the promoted copy is stamped BANNER and would
                // otherwise downgrade the blocking mode. A server versionCode must beat both this
                // build's and the shown one; with 72 shown, 71 is ignored.
                when (val c = withContext(Dispatchers.IO) { fetchUpdateManifest(api) }) {
                    is ApiResult.Ok -> c.value?.takeIf { it.versionCode > AppVersion.CODE }?.let { u ->
                        // Solo promueve si es más nuevo que lo mostrado.
                        if (u.versionCode > (updateInfo.value?.versionCode ?: 0)) updateInfo.value = u.copy(updateMode = "BANNER")
                    }
                    else -> Unit
                }
            }
            // Sleeps one hour between rounds. The loop ends only when the effect is cancelled,
            // either by a venue change or when the shell leaves.
            kotlinx.coroutines.delay(3_600_000L)  // 1 h
        }
    }
    // Paleta por venue con fallback a la paleta por defecto: solo se recolorea `primary` con el
    // color de marca; el resto del esquema queda igual.
    val brand = parseHexColor(venueConfig.value?.primaryColor)
    // The palette comes from the surrounding theme, so every color except primary follows the
    // app's theme.
    val base = MaterialTheme.colorScheme
    // Only primary is replaced. A missing or unparseable primaryColor makes brand null and keeps
    // the base scheme unchanged.
    val scheme = if (brand != null) base.copy(primary = brand) else base
    // Screens below that read MaterialTheme.colorScheme.primary get the venue's brand color.
    MaterialTheme(colorScheme = scheme) {
        Box(modifier = androidx.compose.ui.Modifier.fillMaxSize()) {
            // updateInfo is passed as a plain value read here, so a change to it recomposes
            // MainShell. The other states are passed as holders, so children read and write them
            // directly. A null openUrl is replaced with a no-op.
            MainShellContentComposable(settings, lastActivity, printCenter, sync, printStationsApi, venue, printer, onSettingsChange, updateForced, onLogout, tabs, selected, showSync, updateInfo.value, updateBannerDismissed, openUrl ?: {}, catalog, cart, session, staffName, role, scope, api, token, printConfigCache, bindError, bindSuccessSerial, impresionOpen)
        }
    }
}

/**
 * Trims first, so "  bar" gives "B"; an empty or blank name gives "·".
 */
private fun venueInitial(name: String): String =
    name.trim().firstOrNull()?.uppercase() ?: "·"

/** Callback de texto que no hace nada. */
private val ignoreText: (String) -> Unit = { }

/**
 * Thin wrapper over value; selectTab writes through it.
 */
private var MutableState<ShellTab>.selectedTab: ShellTab
    get() = value
    set(tab) { value = tab }

/** Selecciona la pestaña indicada. */
private fun selectTab(selected: MutableState<ShellTab>, tab: ShellTab) {
    // Writing the state recomposes the rail and the Crossfade with the new tab.
    selected.selectedTab = tab
}

/** Settings vigentes (login o el inyectado). */
private val State<PosSettings>.currentSettings: PosSettings
    get() = value

/** Venue y menú que muestra el POS. */
private var MutableState<VenueConfig>.venueConfig: VenueConfig
    get() = value
    set(config) { value = config }

/** Error de vinculación del código. */
private var MutableState<String>.bindError: String
    get() = value
    set(s) { value = s }

/** Serie del dispositivo al vincular con éxito. */
private var MutableState<String>.bindSuccessSerial: String
    get() = value
    set(s) { value = s }

/**
 * Reads and writes the sync panel flag through value.
 */
private var MutableState<Boolean>.showSync: Boolean
    get() = value
    set(z) { value = z }

/** Overlay con el monitor de impresión. */
private var MutableState<Boolean>.impresionOpen: Boolean
    get() = value
    set(z) { value = z }

/** Último momento con actividad. */
private var MutableState<Long>.lastActivity: Long
    get() = value
    set(l) { value = l }

/**
 * Reads and writes the stored update through value.
 */
private var MutableState<UpdateInfo>.updateInfo: UpdateInfo
    get() = value
    set(info) { value = info }

/** Se descartó este aviso de actualización. */
private var MutableState<Boolean>.updateBannerDismissed: Boolean
    get() = value
    set(z) { value = z }

/**
 * Draws a 36 dp rounded square with the venue's first letter in uppercase. Unlike venueInitial it
 * does not trim, so a name with a leading space shows a blank badge, and an empty name shows no
 * text.
 */
@Composable
private fun ColumnScope.VenueBadge(venue: Venue) {
    val tokens = IxnetraTheme.spacing
    Box(
        modifier = Modifier.padding(top = tokens.md).size(36.dp)
            .clip(RoundedCornerShape(10.dp)).background(IxnetraOnPrimaryLight),
        contentAlignment = Alignment.Center,
    ) {
        // take(1) on an empty name gives an empty string, not an exception.
        Text(
            text = venue.name.take(1).uppercase(),
            fontSize = 18.sp, fontWeight = FontWeight.Black, color = IxnetraPrimaryLight,
        )
    }
}

@Composable
private fun TabItemIcon(tab: ShellTab, label: String) {
    // The label doubles as the content description, so screen readers read the venue-specific
    // wording such as "Reservas".
    Icon(tab.icon, contentDescription = label)
}

@Composable
private fun TabItemLabel(label: String) {
    Text(text = label, fontSize = 11.sp)
}

/** Icono de cerrar sesión del rail. */
@Composable
private fun logoutIconContent() {
    // The description "Salir" matches the rail's text label for logout.
    Icon(Icons.AutoMirrored.Rounded.Logout, contentDescription = "Salir")
}

/**
 * The tint turns to the error color when any operation has failed; otherwise it uses the warning
 * color. The description carries the count passed in.
 */
@Composable
private fun SyncBadge(queued: Int, sync: SyncManager) {
    // CloudOff marks queued work that has not reached the server.
    Icon(
        Icons.Filled.CloudOff,
        "Sincronización ($queued)",
        tint = if (sync.failedCount > 0) MaterialTheme.colorScheme.error
            else IxnetraTheme.colors.warning,
    )
}

/**
 * Contenido del rail de navegación: un ítem por tab visible, el botón de
 * sincronización cuando hay operaciones en cola y el botón de cierre de sesión.
 */
@Composable
fun ColumnScope.MainShellRailContent(
    sync: SyncManager,
    printCenter: ComandaPrintCenter,
    onLogout: () -> Unit,
    tabs: List<ShellTab>,
    venue: Venue,
    selected: MutableState<ShellTab>,
    showSync: MutableState<Boolean>
) {
    // Keeps the first tab clear of the top edge of the rail.
    Spacer(Modifier.height(IxnetraTheme.spacing.md))
    // The weighted, scrolling column takes the leftover height, so the sync and logout buttons
    // stay at the bottom even with many tabs.
    Column(
        Modifier.weight(1f).verticalScroll(rememberScrollState()),
    ) {
        // Selecting an item writes the shared state directly, which MainShellTabContent's caller
        // observes.
        tabs.forEach { tab ->
            val tabLabel = tabLabel(tab, venue)
            // Labels come from tabLabel, so CITAS reads "Reservas" outside SERVICES here as well.
            NavigationRailItem(
                selected = tab == selected.value,
                onClick = { selected.value = tab },
                icon = { TabItemIcon(tab, tabLabel) },
                label = { TabItemLabel(tabLabel) },
                colors = run { val white = IxnetraOnPrimaryLight; NavigationRailItemDefaults.colors(
                indicatorColor = white.copy(alpha = 0.14f),
                selectedIconColor = white,
                selectedTextColor = white,
                unselectedIconColor = white.copy(alpha = 0.65f),
                unselectedTextColor = white.copy(alpha = 0.65f)
            ) },
            )
        }
    }
    // Pendientes más fallidas: solo se muestra el botón si hay algo en cola.
    val pending = sync.pendingCount + sync.failedCount
    // Failed operations count toward the badge too. For example, 2 pending and 1 failed show the
    // button with 3, tinted as an error.
    if (pending > 0) {
        // Opens the same SyncPanel overlay that MainShellContentComposable draws.
        IconButton(onClick = { showSync.value = true }) {
            SyncBadge(pending, sync)
        }
    }
    // Pending comandas in the print center are cleared before onLogout, so none carry over to the
    // next session.
    IconButton(
        onClick = {
            printCenter.clearAll()
            onLogout()
        },
        modifier = Modifier.padding(bottom = IxnetraTheme.spacing.lg),
    ) {
        logoutIconContent()
    }
}

/**
 * Selecciona un tab del rail.
 *
 * @param tab tab destino.
 */
private fun selectRailTab(selected: MutableState<ShellTab>, tab: ShellTab) {
    // Same effect as selectTab, written against value directly.
    selected.value = tab
}

// Renders the content for the selected shell tab and wires the settings
// callbacks back into PosSettings.
@Composable
private fun MainShellTabContent(
    tab: ShellTab,
    catalog: CatalogState,
    cart: CartController,
    venue: Venue,
    session: PaymentSession,
    staffName: String?,
    role: String?,
    tabs: List<ShellTab>,
    selected: MutableState<ShellTab>,
    settings: PosSettings,
    printer: PrinterPort?,
    onSettingsChange: (PosSettings) -> Unit,
    scope: CoroutineScope,
    api: IxnetraApi,
    token: String?,
    printCenter: ComandaPrintCenter,
    openUrl: (String) -> Unit,
    printConfigCache: PrintConfigCache?,
    bindError: MutableState<String?>,
    bindSuccessSerial: MutableState<String?>,
    impresionOpen: MutableState<Boolean>,
) {
    // Runs inside the Crossfade, so during a switch both the old and the new tab are composed for
    // about 160 ms.
    when (tab) {
        // VENDER and COBRAR show the same checkout screen with the same cart, so the cart carries
        // over between them.
        ShellTab.VENDER, ShellTab.COBRAR -> CheckoutScreen(catalog, cart, venue, session)
        ShellTab.MESAS -> MesasScreen(catalog, session)
        // SERVICES venues get service options from the whole catalog; other categories do not.
        ShellTab.CITAS -> {
            val isServices = categoryOf(venue) == VenueCategory.SERVICES
            // Runs each time the tab enters composition, so leaving CITAS and coming back reloads
            // the citas catalog.
            LaunchedEffect(venue.id) { catalog.loadCitasCatalog() }
            // The gate locks the screen when the plan requires an upgrade for RESERVATIONS; if the
            // plan gives no tier label, "Pro" is shown.
            PlanGate(
                locked = session.plan.requiresUpgrade("RESERVATIONS"),
                featureLabel = "Citas y reservas",
                requiredTierLabel = session.plan.requiredTierLabel("RESERVATIONS") ?: "Pro",
            ) { LiveCitasContent(session, venue, isServices, catalog, settings, onSettingsChange, openUrl) }
        }
        // Same gate on INVENTORY_TRACKING, falling back to "Premium" as the tier label.
        ShellTab.INVENTARIO -> PlanGate(
            locked = session.plan.requiresUpgrade("INVENTORY_TRACKING"),
            featureLabel = "Inventario",
            requiredTierLabel = session.plan.requiredTierLabel("INVENTORY_TRACKING") ?: "Premium",
        ) { LiveInventarioContent(session) }
        ShellTab.CATALOGO -> CatalogoScreen(catalog, session)
        ShellTab.CLIENTES -> CustomersScreen(session)
        ShellTab.CAJA -> CajaScreen(session)
        ShellTab.VENTAS -> VentasScreen(session)
        ShellTab.HORARIOS -> TimeclockScreen(session)
        ShellTab.COCINA -> CocinaScreen(session)
        // HomeScreen receives the visible tabs and a callback that selects one, so home shortcuts
        // navigate through the same shared state.
        ShellTab.INICIO -> HomeScreen(session, staffName, role, tabs, { selected.value = it })
        ShellTab.MAS -> {
            // Config de impresión cacheada + venue vinculado, ambos derivados de PosSettings.
            val printConfig = settings.cachedPrintConfig?.takeIf { it.venueId == venue.id }
            val boundVenue = settings.boundVenue
            // False when there is no binding: a null binding never equals this venue's id.
            val bindMatchesDevice = boundVenue?.id == venue.id

            // Each callback is remembered with settings as a key. A settings change rebuilds it,
            // so the copy starts from the current settings; a stale copy would overwrite fields
            // changed since.
            SettingsScreen(
                printer = printer,
                settings = settings,
                onPrinterConfigChange = remember(onSettingsChange, settings) {
                    { c: PrinterConfig -> onSettingsChange(settings.copy(receiptPrinter = c)) }
                },
                onPrinterPortSelected = remember(onSettingsChange, settings) {
                    { c: PrinterConfig -> onSettingsChange(settings.copy(kitchenPrinter = c)) }
                },
                onAutoConnectChange = remember(onSettingsChange, settings) {
                    { v: Boolean -> onSettingsChange(settings.copy(autoConnect = v)) }
                },
                onBtFavoritesChange = remember(onSettingsChange, settings) {
                    { v: List<String> -> onSettingsChange(settings.copy(btFavorites = v)) }
                },
                onInAppAutoPrintChange = remember(onSettingsChange, settings) {
                    { v: Boolean -> onSettingsChange(settings.copy(autoPrintComandas = v)) }
                },
                onPrintMethodPreferenceChange = remember(onSettingsChange, settings) {
                    { v: String -> onSettingsChange(settings.copy(printMethodPreference = v)) }
                },
                onPrintServerBuildChange = remember(onSettingsChange, settings) {
                    { v: Int -> onSettingsChange(settings.copy(printServerBuild = v)) }
                },
                onPrintWifiDriverErrorChange = remember(onSettingsChange, settings) {
                    { v: Boolean -> onSettingsChange(settings.copy(printWifiDriverError = v)) }
                },
                onPrintAnnouncedSupportedChange = remember(onSettingsChange, settings) {
                    { v: Boolean -> onSettingsChange(settings.copy(printAnnouncedSupported = v)) }
                },
                onEmitComandaFromBillChange = remember(onSettingsChange, settings) {
                    { v: Boolean -> onSettingsChange(settings.copy(emitComandaFromBill = v)) }
                },
                bindError = bindError.value,
                venueName = venue.name,
                bindMatchesDevice = bindMatchesDevice,
                onBindMulti = {
                    bindError.value = null
                    when {
                        // Clears any old error first. A null or blank token stops here with a
                        // message, and a token is present before bindDesktopSerial runs.
                        token.isNullOrBlank() -> bindError.value = "Sesión Live requerida — inicia con \"Administrar POS\" (Mi cuenta)"
                        else -> bindDesktopSerial(scope, bindError, onSettingsChange, settings, venue, api, token, bindSuccessSerial)
                    }
                },
                onUnbindMulti = remember(printCenter, onSettingsChange, settings) {
                    {
                        // Pending comandas are cleared before the binding, serial and cached
                        // config are removed.
                        printCenter.clearAll()
                        // Binding, serial and cached print config are cleared in one copy, so no
                        // config outlives the binding it came with (as the PIN screen's unbind).
                        onSettingsChange(settings.copy(boundVenue = null, deviceSerial = null, cachedPrintConfig = null))
                    }
                },
                printConfig = printConfig,
                printConfigCache = printConfigCache,
                venueId = venue.id,
                api = api,
                openUrl = openUrl,
                staffRole = role,
                onOpenImpresion = remember {
                    { impresionOpen.value = true }
                },
            )
        }
    }
}

/**
 * Both buttons set setupPromptDismissed, so the prompt in MainShellContentComposable never comes
 * back after either choice.
 */
@Composable
private fun setupPromptContent(
    selected: MutableState<ShellTab>,
    onSettingsChange: (PosSettings) -> Unit,
    settings: PosSettings
) {
    Text(
        text = "Tu punto de venta está listo. Para dejarlo a punto, configura tu impresora de tickets, la impresora de cocina y los porcentajes de propina en Ajustes (pestaña Más). Puedes hacerlo ahora o más tarde.",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium
    )
    Spacer(Modifier.height(IxnetraTheme.spacing.lg))
    val goToSettingsText = "Ir a Ajustes"
    // Switches to MAS before saving the dismissal, so the settings screen is the one showing when
    // the dialog closes.
    val onGoToSettings = remember(selected, onSettingsChange, settings) {
        {
            selectTab(selected, ShellTab.MAS)
            onSettingsChange(
                settings.copy(setupPromptDismissed = true)
            )
        }
    }
    PrimaryButton(goToSettingsText, onGoToSettings, fullWidth = true)
    Spacer(Modifier.height(IxnetraTheme.spacing.sm))
    // Only records the dismissal; the current tab stays.
    val onLater = remember(onSettingsChange, settings) {
        {
            onSettingsChange(
                settings.copy(setupPromptDismissed = true)
            )
        }
    }
    TextButton(
        onClick = onLater,
        modifier = Modifier.fillMaxWidth()
    ) {
        Text("Más tarde")
    }
}

@Composable
private fun bindSuccessMessage(venue: Venue, serial: String) {
    // Joins the venue name and the serial into a three-part message separated by blank lines.
    val message = "Esta máquina quedó vinculada a " + venue.name + ".\n\nSerie del equipo: " +
            serial +
            "\n\nAl reiniciar la app, este equipo entrará directo con PIN (sin correo/contraseña)."
    Text(
        text = message,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium
    )
}

@Composable
private fun MainShellContentComposable(
    settings: PosSettings,
    lastActivity: MutableState<Long>,
    printCenter: ComandaPrintCenter,
    sync: SyncManager,
    printStationsApi: PrintStationsApi?,
    venue: Venue,
    printer: PrinterPort,
    onSettingsChange: (PosSettings) -> Unit,
    updateForced: Boolean,
    onLogout: () -> Unit,
    tabs: List<ShellTab>,
    selected: MutableState<ShellTab>,
    showSync: MutableState<Boolean>,
    updateInfo: UpdateInfo?,
    updateBannerDismissed: MutableState<Boolean>,
    openUrl: (String) -> Unit,
    catalog: CatalogState,
    cart: CartController,
    session: PaymentSession,
    staffName: String?,
    role: String?,
    scope: CoroutineScope,
    api: IxnetraApi,
    token: String,
    printConfigCache: PrintConfigCache?,
    bindError: MutableState<String?>,
    bindSuccessSerial: MutableState<String?>,
    impresionOpen: MutableState<Boolean>,
) {
    // This Box stacks its children in order. Later ones draw on top, so the forced-update overlay,
    // the last child, covers everything.
    Box(
        // Auto-bloqueo por inactividad: cualquier toque reinicia el reloj de inactividad.
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .pointerInput(settings.autoLockMinutes) {
                // Restarted when the auto-lock setting changes, because pointerInput is keyed on
                // it.
                awaitEachGesture {
                    // requireUnconsumed = false counts touches even when a child already handled
                    // them. Without it, taps on buttons or lists would not reset the timer.
                    awaitFirstDown(requireUnconsumed = false)
                    // Only records the time. The event is not consumed, so children still receive
                    // the touch.
                    lastActivity.value = System.currentTimeMillis()
                }
            }
        ,
        contentAlignment = Alignment.TopStart,
    ) {
        Row(modifier = Modifier.fillMaxSize()) {
            // The rail background uses the light primary color, and the items are set to
            // on-primary colors to stay readable against it.
            NavigationRail(
                containerColor = IxnetraPrimaryLight,
                header = {
                    // Badge con el nombre de la sucursal.
                    Column(
                        modifier = Modifier.padding(bottom = IxnetraTheme.spacing.lg, top = IxnetraTheme.spacing.sm),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // The pill shows the full venue name in the rail's header.
                        Pill(text = venue.name, containerColor = IxnetraPrimaryLight, contentColor = IxnetraPrimaryDark)
                    }
                },
            ) {
                // Takes the leftover height, pushing Sync and Salir to the bottom of the rail; the tabs
                // scroll when they don't fit, so Sync and Salir stay reachable.
                Column(Modifier.weight(1f).verticalScroll(rememberScrollState())) {
                    // Icon description and label both go through tabLabel, so they stay consistent
                    // with the venue's wording.
                    for (t in tabs)
                        NavigationRailItem(
                            selected = selected.value == t,
                            onClick = { selected.value = t },
                            icon = { Icon(t.icon, contentDescription = tabLabel(t, venue)) },
                            label = { Text(tabLabel(t, venue)) },
                            // Light on the dark rail, so the selected tab's icon stays visible.
                            colors = NavigationRailItemDefaults.colors(
                                indicatorColor = IxnetraOnPrimaryLight.copy(alpha = 0.14f),
                                selectedIconColor = IxnetraOnPrimaryLight,
                                selectedTextColor = IxnetraOnPrimaryLight,
                            ),
                        )
                }
                // Cola de cobros offline pendientes.
                NavigationRailItem(
                    selected = showSync.value,
                    onClick = { showSync.value = true },
                    icon = {
                        if (sync.pendingCount > 0) Badge { Text(sync.pendingCount.toString()) }
                        Icon(Icons.Rounded.CloudSync, contentDescription = "Sincronización")
                    },
                    label = { Text("Sync") },
                    colors = NavigationRailItemDefaults.colors(indicatorColor = IxnetraPrimaryLight),
                )
                // This logout item calls onLogout directly.
                NavigationRailItem(
                    selected = false,
                    onClick = onLogout,
                    icon = { Icon(Icons.AutoMirrored.Rounded.Logout, contentDescription = "Salir") },
                    label = { Text("Salir") },
                    colors = NavigationRailItemDefaults.colors(indicatorColor = IxnetraPrimaryLight),
                )
                Spacer(Modifier.height(IxnetraTheme.spacing.sm))
            }
            // Takes the width left by the rail and the full height.
            Column(modifier = Modifier.weight(1f).fillMaxHeight()) {
                // The banner is hidden while a FORCE update is active, because the blocking
                // overlay shows instead, and also after the user dismisses it.
                val banner = updateInfo.takeIf { it != null && !updateForced && !updateBannerDismissed.value }
                if (banner != null) UpdateBanner(
                    update = banner,
                    onUpdate = { openUrl(banner.downloadUrl) },
                    onDismiss = { updateBannerDismissed.value = true },
                )
                // The weight gives the tab content whatever height the banner does not use.
                Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
                    // Fade entre pestañas.
                    Crossfade(
                        targetState = selected.value,
                        modifier = Modifier.fillMaxSize(),
                        animationSpec = tween(durationMillis = 160),
                        label = "tabCrossfade",
                    ) { tab ->
                        MainShellTabContent(
                            tab, catalog, cart, venue, session, staffName, role, tabs, selected, settings, printer,
                            onSettingsChange, scope, api, token, printCenter, openUrl, printConfigCache,
                            bindError, bindSuccessSerial, impresionOpen,
                        )
                    }
                }
            }
        }
        // Tarjeta flotante de recuperación de comanda no impresa.
        ComandaRecoveryCard(printCenter)
        // The panel draws over the rail and the content; closing it resets the flag.
        if (showSync.value) {
            SyncPanel(
                sync = sync,
                onClose = { showSync.value = false },
            )
        }

        // Needs both the open flag and a print stations API. Without the API, opening does nothing
        // visible.
        if (impresionOpen.value && printStationsApi != null) {
            // This remember sits inside the if, so closing the overlay drops the state and
            // reopening builds a new ImpresionState.
            val state = remember(venue.id) {
                ImpresionState(printStationsApi, venue.id, token, printConfigCache)
            }
            ImpresionScreen(state, { impresionOpen.value = false }, printer)
        }

        // The dialog shows while a serial is stored; dismissing it or pressing "Listo" clears the
        // serial.
        bindSuccessSerial.value?.let { serial ->
            IxnetraDialog(
                "Equipo vinculado",
                { bindSuccessSerial.value = null },
                actions = {
                    TextButton(onClick = { bindSuccessSerial.value = null }) { Text("Listo") }
                },
            ) {
                Text("El equipo $serial quedó vinculado a ${venue.name}.")
            }
        }

        // Shown until firstRunComplete is saved; a dismissal also marks it complete.
        if (!settings.firstRunComplete) {
            IxnetraDialog(
                "Bienvenido a Ixnetra POS",
                { onSettingsChange(settings.copy(firstRunComplete = true)) },
            ) {
                // "Empezar" selects COBRAR before saving, so the first screen after the welcome is
                // checkout.
                TextButton(onClick = {
                    selected.value = ShellTab.COBRAR
                    onSettingsChange(settings.copy(firstRunComplete = true))
                }) { Text("Empezar") }
            }
        }

        // Tras la bienvenida, una sola vez: invita a dejar impresoras y propinas listas en Ajustes.
        if (settings.firstRunComplete && !settings.setupPromptDismissed) {
            // Cannot appear together with the welcome dialog, because the condition needs
            // firstRunComplete to be true.
            IxnetraDialog(
                "Configura tu punto de venta",
                { onSettingsChange(settings.copy(setupPromptDismissed = true)) },
            ) {
                setupPromptContent(selected, onSettingsChange, settings)
            }
        }

        // Overlay de actualización obligatoria, no descartable, por encima de todo.
        if (updateForced) {
            // Shown only when updateInfo is present. updateForced comes from the same value, so a
            // FORCE mode always has an update to show.
            updateInfo.takeIf { it != null }?.let { up ->
                ForcedUpdateOverlay(
                    update = up,
                    onUpdate = { openUrl(up.downloadUrl) },
                )
            }
        }
    }
}


/**
 * Content of the forced update gate: title, target version, optional
 * release notes and the download button.
 */
@Composable
private fun forcedUpdateOverlayContent(update: UpdateInfo, onUpdate: () -> Unit) {
    // Lays out the title, the target version, optional notes and the download button in a single
    // padded column.
    Column(modifier = Modifier.padding(IxnetraTheme.spacing.xxl)) {
        Text("Actualización requerida", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineMedium)
        Spacer(Modifier.height(IxnetraTheme.spacing.sm))
        Text(
            "Actualiza a la versión ${update.versionName} para seguir usando Ixnetra POS " +
                "en este equipo.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
        // Blank or missing release notes are skipped, together with their spacer.
        update.releaseNotes?.takeIf { it.isNotBlank() }?.let { notes ->
            Spacer(Modifier.height(IxnetraTheme.spacing.sm))
            Text(notes, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
        Spacer(Modifier.height(IxnetraTheme.spacing.xl))
        // The button fills the width and calls the update action passed in.
        PrimaryButton(text = "Descargar actualización", onClick = onUpdate, fullWidth = true)
    }
}

@Composable
private fun UpdateBanner(
    update: UpdateInfo,
    onUpdate: () -> Unit,
    onDismiss: () -> Unit,
) {
    // A faint primary tint marks the strip, and it follows the venue's brand color when one is
    // loaded.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.12f))
            .padding(
                horizontal = IxnetraTheme.spacing.xl,
                vertical = IxnetraTheme.spacing.sm,
            ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weighted text takes the remaining width, so both buttons stay visible at the end of
        // the row.
        Text(
            text = "Hay una nueva versión (${update.versionName}) disponible.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurface,
            modifier = Modifier.weight(1f),
        )
        // "Actualizar" opens the download link; "Después" hides the banner until a FORCE arrives.
        TextButton(onUpdate) { Text("Actualizar") }
        TextButton(onDismiss) { Text("Después") }
    }
}

@Composable
private fun ForcedUpdateOverlay(
    update: UpdateInfo,
    onUpdate: () -> Unit,
) {
    // Captura los toques para que no lleguen a la interfaz de debajo.
    val interaction = remember { MutableInteractionSource() }
    // The full-screen clickable with no ripple absorbs taps, so nothing underneath reacts while
    // the update is required.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.7f))
            .clickable(interactionSource = interaction, indication = null) {},
        contentAlignment = Alignment.Center,
    ) {
        // The width is held between 380 and 480 dp, whatever the screen size.
        Surface(
            modifier = Modifier.widthIn(min = 380.dp, max = 480.dp),
            shape = RoundedCornerShape(IxnetraTheme.cornerRadius.xl),
            color = MaterialTheme.colorScheme.surface,
        ) {
            Column(
                modifier = Modifier.padding(IxnetraTheme.spacing.xxxl),
                verticalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.lg),
            ) {
                Text(
                    text = "Actualización obligatoria",
                    style = MaterialTheme.typography.headlineSmall,
                    color = MaterialTheme.colorScheme.onSurface,
                )
                // The mandatory flag only adds a sentence; the overlay blocks either way, since it
                // is shown for every FORCE update.
                Text(
                    text = "Para seguir usando el POS hay que instalar la nueva versión (${update.versionName})." +
                        if (update.mandatory) " Esta versión es obligatoria." else "",
                    style = MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // The only way out of the overlay is the download link passed as onUpdate.
                Button(
                    onClick = onUpdate,
                    shape = RoundedCornerShape(IxnetraTheme.cornerRadius.md),
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text(
                        text = "Descargar e instalar",
                        style = MaterialTheme.typography.labelLarge,
                        modifier = Modifier.padding(vertical = IxnetraTheme.spacing.sm),
                    )
                }
            }
        }
    }
}

// Generates a fresh desktop serial and binds it in the background.
internal fun bindDesktopSerial(
  scope: CoroutineScope,
  bindError: MutableState<String?>,
  onSettingsChange: (PosSettings) -> Unit,
  settings: PosSettings,
  venue: Venue,
  api: IxnetraApi,
  token: String,
  bindSuccessSerial: MutableState<String?>,
) {
  // Clears any previous error before each attempt, so an earlier failure message does not stay
  // next to a new bind.
  bindError.value = null
  // Each call makes a new serial from the first 10 characters of a fresh id. Locale.ROOT keeps the
  // uppercase mapping the same on every device locale. An id starting "a1b2c3d4e5" gives
  // "DESKTOP-A1B2C3D4E5".
  val newSerial = "DESKTOP-" + newIdempotencyId().take(10).uppercase(Locale.ROOT)
  // The call returns at once; bindTerminal runs in the coroutine and reports back through
  // bindError, bindSuccessSerial and onSettingsChange.
  scope.launch {
    bindTerminal(
      onSettingsChange = onSettingsChange,
      settings = settings,
      venue = venue,
      serial = newSerial,
      api = api,
      token = token,
      bindSuccessSerial = bindSuccessSerial,
      bindError = bindError,
    )
  }
}

/**
 * Wraps the inventory screen so PlanGate in MainShellTabContent has a single composable to lock or
 * show.
 */
@Composable
private fun LiveInventarioContent(session: PaymentSession) { InventarioScreen(session) }

@Composable
private fun LiveCitasContent(
    session: PaymentSession,
    venue: Venue,
    isServices: Boolean,
    catalog: CatalogState,
    settings: PosSettings,
    onSettingsChange: (PosSettings) -> Unit,
    openUrl: (String) -> Unit,
) {
    // The label follows tabLabel, so the screen title matches the rail ("Reservas" outside
    // SERVICES).
    val citasTabLabel = tabLabel(ShellTab.CITAS, venue)
    // Con servicios, todo el catálogo cargado se ofrece como opción de servicio.
    val serviceOptions: List<ServiceOption> = if (isServices) {
        // Each catalog product becomes a service with its duration. Outside SERVICES the list
        // stays empty.
        catalog.products.map { product -> ServiceOption(id = product.id, name = product.name, durationMinutes = product.durationMinutes) }
    } else {
        emptyList()
    }
    // Las clases se toman de los productos del catálogo con type="CLASS".
    val classCatalogOptions = catalog.products
        .filter { product -> product.type.equals("CLASS", ignoreCase = true) }
        .map { product -> ServiceOption(id = product.id, name = product.name) }
    // Classes are offered in every category, while services come only from SERVICES venues; both
    // lists are rebuilt on each recomposition from the catalog's current products.
    ReservationsScreen(
        session = session,
        label = citasTabLabel,
        serviceOptions = serviceOptions,
        classCatalogOptions = classCatalogOptions,
        settings = settings,
        onSettingsChange = onSettingsChange,
        openUrl = openUrl,
    )
}
