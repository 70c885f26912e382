package com.ixnetra.pos.ui.shell

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Logout
import androidx.compose.material.icons.rounded.CloudSync
import androidx.compose.material3.Badge
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.NavigationRailItemDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import com.ixnetra.pos.core.api.IxnetraApi
import com.ixnetra.pos.core.api.PrintStationsApi
import com.ixnetra.pos.core.model.UpdateInfo
import com.ixnetra.pos.core.model.Venue
import com.ixnetra.pos.core.printing.ComandaPrintCenter
import com.ixnetra.pos.core.printing.PosSettings
import com.ixnetra.pos.core.printing.PrintConfigCache
import com.ixnetra.pos.core.printing.PrinterPort
import com.ixnetra.pos.core.sync.SyncManager
import com.ixnetra.pos.designsystem.components.IxnetraDialog
import com.ixnetra.pos.designsystem.components.Pill
import com.ixnetra.pos.designsystem.theme.IxnetraPrimaryDark
import com.ixnetra.pos.designsystem.theme.IxnetraPrimaryLight
import com.ixnetra.pos.designsystem.theme.IxnetraTheme
import com.ixnetra.pos.ui.checkout.CartController
import com.ixnetra.pos.ui.checkout.CatalogState
import com.ixnetra.pos.ui.checkout.PaymentCheckout
import com.ixnetra.pos.ui.checkout.PaymentSession
import com.ixnetra.pos.ui.impresion.ComandaRecoveryCard
import com.ixnetra.pos.ui.impresion.ImpresionScreen
import com.ixnetra.pos.ui.impresion.ImpresionState
import com.ixnetra.pos.ui.sync.SyncPanel
import kotlinx.coroutines.CoroutineScope

/**
 * Top-level shell for a signed-in session. It owns the shared catalog, cart, payment session and
 * UI flags, then hands everything to the content composable.
 */
@Composable
fun MainShell(
    api: IxnetraApi,
    venue: Venue,
    staffName: String,
    role: String,
    token: String,
    printer: PrinterPort,
    sync: SyncManager,
    settings: PosSettings,
    onSettingsChange: (PosSettings) -> Unit,
    manualSerial: String,
    onLogout: () -> Unit,
    onLock: () -> Unit = {},
    onCahier: (String) -> Unit = {},
    isScale: Boolean = false,
    updateInfo: UpdateInfo? = null,
    updateForced: Boolean = false,
    openUrl: (String) -> Unit = {},
    printCenter: ComandaPrintCenter? = null,
    printConfigCache: PrintConfigCache? = null,
    printStationsApi: PrintStationsApi? = null,
) {
    // El catálogo y el carrito viven arriba de los tabs.
    val catalog = remember(api, token, venue) { CatalogState(api, token, venue.id) }
    // No remember keys, so the cart keeps its contents when api, token or venue change, even
    // though the catalog and session are rebuilt.
    val cart = remember { CartController() }
    // Only api, token and venue are keys. manualSerial and settings are taken as they are when the
    // session is built, and later values do not rebuild it.
    val session = remember(api, token, venue) {
        PaymentSession(api, token, PaymentCheckout(api, token, venue.id), manualSerial, settings, venue)
    }
    // Runs once on entry and again on each venue change. That matches the catalog being recreated
    // for the new venue just above.
    LaunchedEffect(venue) { catalog.load() }

    val tabs = tabsForRole(role)
    val selected = remember { mutableStateOf(ShellTab.COBRAR) }
    val showSync = remember { mutableStateOf(false) }
    val bindError = remember { mutableStateOf<String?>(null) }
    val bindSuccessSerial = remember { mutableStateOf<String?>(null) }
    val impresionOpen = remember { mutableStateOf(false) }
    // Seeded with the current time so the idle clock starts at shell entry rather than at zero.
    val lastActivity = remember { mutableStateOf(System.currentTimeMillis()) }
    val updateBannerDismissed = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // The MutableState holders are passed down so the content can both read and reset them.
    MainShellContentComposable(settings, lastActivity, printCenter, sync, printStationsApi, venue, printer, onSettingsChange, updateForced, onLogout, tabs, selected, showSync, updateInfo, updateBannerDismissed, openUrl, catalog, cart, session, staffName, role, scope, api, token, printConfigCache, bindError, bindSuccessSerial, impresionOpen)
}

@Composable
private fun MainShellContentComposable(
    settings: PosSettings,
    lastActivity: MutableState<Long>,
    printCenter: ComandaPrintCenter?,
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
    staffName: String,
    role: String,
    scope: CoroutineScope,
    api: IxnetraApi,
    token: String,
    printConfigCache: PrintConfigCache?,
    bindError: MutableState<String?>,
    bindSuccessSerial: MutableState<String?>,
    impresionOpen: MutableState<Boolean>,
) {
    Box(
        // Auto-bloqueo por inactividad: cualquier toque reinicia el reloj de inactividad.
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .pointerInput(settings.autoLockMinutes) {
                awaitEachGesture {
                    // Children such as buttons and lists consume their touches first.
                    // requireUnconsumed = false lets those touches still reset the idle clock.
                    // Only the first down of each gesture counts, so a long drag refreshes it
                    // once.
                    awaitFirstDown(requireUnconsumed = false)
                    lastActivity.value = System.currentTimeMillis()
                }
            }
        ,
        contentAlignment = Alignment.TopStart,
    ) {
        Row(modifier = Modifier.fillMaxSize()) {
            NavigationRail(
                containerColor = IxnetraPrimaryLight,
                header = {
                    // Badge con el nombre de la sucursal.
                    Column(
                        modifier = Modifier.padding(bottom = IxnetraTheme.spacing.l, top = IxnetraTheme.spacing.s),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Pill(text = venue.name, containerColor = IxnetraPrimaryLight, contentColor = IxnetraPrimaryDark)
                    }
                },
            ) {
                for (t in tabs)
                    NavigationRailItem(
                        selected = selected.value == t,
                        onClick = { selected.value = t },
                        icon = { Icon(t.icon, contentDescription = t.label) },
                        label = { Text(t.label) },
                        colors = NavigationRailItemDefaults.colors(
                            indicatorColor = IxnetraPrimaryLight,
                        ),
                    )
                // Takes the leftover height, pushing Sync and Salir to the bottom of the rail.
                Spacer(Modifier.weight(1f))
                // Cola de cobros offline pendientes.
                NavigationRailItem(
                    selected = showSync.value,
                    onClick = { showSync.value = true },
                    icon = {
                        if (sync.pending > 0) Badge { Text(sync.pending.toString()) }
                        Icon(Icons.Rounded.CloudSync, contentDescription = "Sincronización")
                    },
                    label = { Text("Sync") },
                    colors = NavigationRailItemDefaults.colors(indicatorColor = IxnetraPrimaryLight),
                )
                NavigationRailItem(
                    selected = false,
                    onClick = onLogout,
                    icon = { Icon(Icons.AutoMirrored.Rounded.Logout, contentDescription = "Salir") },
                    label = { Text("Salir") },
                    colors = NavigationRailItemDefaults.colors(indicatorColor = IxnetraPrimaryLight),
                )
                Spacer(Modifier.height(IxnetraTheme.spacing.s))
            }
            Column(modifier = Modifier.weight(1f).fillMaxHeight()) {
                // A forced update never shows the banner, because the overlay below covers that
                // case. Dismissal lives in MainShell state, so the banner comes back if the shell
                // is recomposed from scratch.
                val banner = updateInfo.takeIf { it != null && !updateForced && !updateBannerDismissed.value }
                if (banner != null) UpdateBanner(
                    update = banner,
                    onOpen = { openUrl(banner.downloadUrl) },
                    onDismiss = { updateBannerDismissed.value = true },
                )
                // weight(1f) gives the tab area whatever height the banner leaves.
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
        // Children of this Box are drawn in order, so each overlay below sits above the ones
        // before it.
        if (showSync.value) {
            SyncPanel(
                sync = sync,
                onClose = { showSync.value = false },
            )
        }

        // The screen needs printStationsApi. Its state is remembered inside this branch, so
        // closing it discards the state and reopening builds a fresh one.
        if (impresionOpen.value && printStationsApi != null) {
            val state = remember(venue.id) {
                ImpresionState(printStationsApi, venue.id, token, printConfigCache)
            }
            ImpresionScreen(state, { impresionOpen.value = false }, printer)
        }

        // Both the dialog dismiss and "Listo" clear the serial, and that alone hides the dialog.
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

        // Dismissing the dialog or tapping "Empezar" both mark first run complete. Only "Empezar"
        // also jumps to COBRAR.
        if (!settings.firstRunComplete) {
            IxnetraDialog(
                "Bienvenido a Ixnetra POS",
                { onSettingsChange(settings.copy(firstRunComplete = true)) },
            ) {
                TextButton(onClick = {
                    selected.value = ShellTab.COBRAR
                    onSettingsChange(settings.copy(firstRunComplete = true))
                }) { Text("Empezar") }
            }
        }

        // Overlay de actualización obligatoria, no descartable, por encima de todo.
        if (updateForced) {
            // Drawn last so it covers every other layer. If updateForced is set but updateInfo is
            // null, nothing is shown.
            updateInfo.takeIf { it != null }?.let { up ->
                ForcedUpdateOverlay(
                    update = up,
                    onUpdate = { openUrl(up.downloadUrl) },
                )
            }
        }
    }
}
