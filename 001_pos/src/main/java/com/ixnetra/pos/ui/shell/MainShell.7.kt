/*
 * Sets up the point-of-sale main screen. MainShell builds the catalog, cart and payment session
 * for the current venue and login, and starts loading the catalog. It also creates the
 * screen-level state holders and passes everything to MainShellContentComposable, which reads and
 * writes those same holders. The catalog and session are rebuilt when the api, token or venue
 * changes. The cart and the UI state last as long as MainShell stays in composition.
 */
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
    // Remembered without keys, so a change of venue or token keeps the same cart instance, unlike
    // the catalog and session.
    val cart = remember { CartController() }
    // The settings and manualSerial values are read only when the session is built, since they are
    // not keys here. A later change to either one alone keeps the existing session.
    val session = remember(api, token, venue) {
        PaymentSession(api, token, PaymentCheckout(api, token, venue.id), manualSerial, settings, venue)
    }
    // Runs on first composition and runs again whenever venue changes. Compose cancels the
    // previous load coroutine before starting the new one.
    LaunchedEffect(venue) { catalog.load() }

    // Recomputed from role on every recomposition rather than remembered.
    val tabs = tabsForRole(role)
    // Starts on COBRAR and is not keyed on role, so it keeps its value if role changes while the
    // shell is shown.
    val selected = remember { mutableStateOf(ShellTab.COBRAR) }
    val showSync = remember { mutableStateOf(false) }
    // Starts as null. Together with bindSuccessSerial it holds a bind result that the content
    // composable sets and reads.
    val bindError = remember { mutableStateOf<String?>(null) }
    val bindSuccessSerial = remember { mutableStateOf<String?>(null) }
    val impresionOpen = remember { mutableStateOf(false) }
    // Initialised once to the wall-clock time of the first composition. Later updates come from
    // the content composable through this shared holder.
    val lastActivity = remember { mutableStateOf(System.currentTimeMillis()) }
    val updateBannerDismissed = remember { mutableStateOf(false) }
    // Tied to this composition, so any coroutine launched from it is cancelled when MainShell
    // leaves the screen.
    val scope = rememberCoroutineScope()
    // The state is passed as MutableState objects rather than plain values, so writes in the child
    // land in holders owned here. Those holders survive the child's recompositions.
    MainShellContentComposable(settings, lastActivity, printCenter, sync, printStationsApi, venue, printer, onSettingsChange, updateForced, onLogout, tabs, selected, showSync, updateInfo, updateBannerDismissed, openUrl, catalog, cart, session, staffName, role, scope, api, token, printConfigCache, bindError, bindSuccessSerial, impresionOpen)
}
