package com.ixnetra.pos.ui.shell

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.ixnetra.pos.core.api.IxnetraApi
import com.ixnetra.pos.core.model.Venue
import com.ixnetra.pos.core.printing.BoundVenue
import com.ixnetra.pos.core.printing.ComandaPrintCenter
import com.ixnetra.pos.core.printing.PosSettings
import com.ixnetra.pos.core.printing.PrintConfigCache
import com.ixnetra.pos.core.printing.PrinterConfig
import com.ixnetra.pos.core.printing.PrinterPort
import com.ixnetra.pos.designsystem.components.PlanGate
import com.ixnetra.pos.ui.caja.CajaScreen
import com.ixnetra.pos.ui.catalogo.CatalogoScreen
import com.ixnetra.pos.ui.checkout.CartController
import com.ixnetra.pos.ui.checkout.CatalogState
import com.ixnetra.pos.ui.checkout.CheckoutScreen
import com.ixnetra.pos.ui.checkout.PaymentSession
import com.ixnetra.pos.ui.clientes.CustomersScreen
import com.ixnetra.pos.ui.cocina.CocinaScreen
import com.ixnetra.pos.ui.horarios.TimeclockScreen
import com.ixnetra.pos.ui.mesas.MesasScreen
import com.ixnetra.pos.ui.settings.SettingsScreen
import com.ixnetra.pos.ui.ventas.VentasScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Renders the content for the selected shell tab and wires the settings
// callbacks back into PosSettings.
@Composable
private fun MainShellContent(
    session: PaymentSession,
    venue: Venue,
    staffName: String,
    role: String,
    catalog: CatalogState,
    cart: CartController,
    tabs: List<ShellTab>,
    tab: ShellTab,
    selected: MutableState<ShellTab>,
    settings: PosSettings,
    printer: PrinterPort?,
    onSettingsChange: (PosSettings) -> Unit,
    scope: CoroutineScope,
    api: IxnetraApi,
    token: String?,
    printCenter: ComandaPrintCenter,
    openUrl: (String) -> Unit,
    printConfigCache: PrintConfigCache,
    bindError: MutableState<String?>,
    bindSuccessSerial: MutableState<Int>,
    impresionOpen: MutableState<Boolean>,
) {
    when (tab) {
        // Both tabs share one checkout screen over the same cart.
        ShellTab.VENDER, ShellTab.COBRAR -> CheckoutScreen(catalog, cart, venue, session)
        ShellTab.MESAS -> MesasScreen(catalog, session)
        ShellTab.CITAS -> {
            val isServices = categoryOf(venue) == VenueCategory.SERVICES
            // Keyed on venue.id, so the citas catalog reloads when the venue changes and again
            // each time this tab is entered, since the effect re-enters composition.
            LaunchedEffect(venue.id) { catalog.loadCitasCatalog() }
            // When the plan gives no tier label, the gate falls back to "Pro".
            PlanGate(
                locked = session.plan.requiresUpgrade("RESERVATIONS"),
                featureLabel = "Citas y reservas",
                requiredTierLabel = session.plan.requiredTierLabel("RESERVATIONS") ?: "Pro",
            ) { LiveCitasContent(session, venue, isServices, catalog, settings, onSettingsChange, openUrl) }
        }
        // When the plan gives no tier label, the gate falls back to "Premium" here.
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
        ShellTab.INICIO -> HomeScreen(session, staffName, role, tabs, { selected.value = it })
        ShellTab.MAS -> {
            // Config de impresión cacheada + venue vinculado, ambos derivados de PosSettings.
            val printConfig = settings.cachedPrintConfig?.takeIf { it.venueId == venue.id }
            val boundVenue = settings.boundVenue
            // Compares the stored binding with the open venue, so a binding made for another venue
            // reads as not matching.
            val bindMatchesDevice = boundVenue?.id == venue.id

            // Every callback is remembered with settings as a key, so each copy() starts from the
            // current settings; a lambda holding an older value would reset fields changed since.
            SettingsScreen(
                printer = printer,
                settings = settings,
                onPrinterConfigChange = remember(onSettingsChange, settings) {
                    { c: PrinterConfig -> onSettingsChange(settings.copy(printerConfig = c)) }
                },
                onPrinterPortSelected = remember(onSettingsChange, settings) {
                    { c: PrinterConfig -> onSettingsChange(settings.copy(printerConfig = c)) }
                },
                onAutoConnectChange = remember(onSettingsChange, settings) {
                    { v: Boolean -> onSettingsChange(settings.copy(autoConnect = v)) }
                },
                onBtFavoritesChange = remember(onSettingsChange, settings) {
                    { v: List<String> -> onSettingsChange(settings.copy(btFavorites = v)) }
                },
                onInAppAutoPrintChange = remember(onSettingsChange, settings) {
                    { v: Boolean -> onSettingsChange(settings.copy(inAppAutoPrint = v)) }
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
                        // The previous error is cleared first. A missing or blank token stops here
                        // and no request is launched.
                        token.isNullOrBlank() -> bindError.value = "Sesión Live requerida — inicia con \"Administrar POS\" (Mi cuenta)"
                        else -> scope.launch {
                            // The result is applied to the settings captured when this lambda was
                            // built, not to any value set while the request runs.
                            api.bindMultiMethod(venue.id, token).fold(
                                onSuccess = { result ->
                                    onSettingsChange(settings.copy(boundVenue = BoundVenue.from(result)))
                                    // Lets the settings screen refresh its state once after a bind.
                                    bindSuccessSerial.value++
                                },
                                onFailure = { e ->
                                    bindError.value = e.message ?: "No se pudo vincular el venue"
                                },
                            )
                        }
                    }
                },
                onUnbindMulti = remember(printCenter, onSettingsChange, settings) {
                    {
                        // Queued comandas are cleared before the binding is dropped.
                        printCenter.clearAll()
                        // Binding and cached print config are cleared in one copy, so no config
                        // outlives the binding it came with.
                        onSettingsChange(settings.copy(boundVenue = null, cachedPrintConfig = null))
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
