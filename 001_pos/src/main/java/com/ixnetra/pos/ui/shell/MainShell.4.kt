package com.ixnetra.pos.ui.shell

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.IconButton
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.NavigationRailItemDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.ixnetra.pos.core.model.ServiceOption
import com.ixnetra.pos.core.model.Venue
import com.ixnetra.pos.core.printing.ComandaPrintCenter
import com.ixnetra.pos.core.printing.PosSettings
import com.ixnetra.pos.core.sync.SyncManager
import com.ixnetra.pos.designsystem.theme.IxnetraOnPrimaryLight
import com.ixnetra.pos.designsystem.theme.IxnetraTheme
import com.ixnetra.pos.ui.checkout.CatalogState
import com.ixnetra.pos.ui.checkout.PaymentSession
import com.ixnetra.pos.ui.inventario.InventarioScreen
import com.ixnetra.pos.ui.reservas.ReservationsScreen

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
    Spacer(Modifier.height(IxnetraTheme.spacing.md))
    // The weight(1f) column takes all height left over and scrolls, so the sync and logout buttons
    // stay visible at the bottom however many tabs there are.
    Column(
        Modifier.weight(1f).verticalScroll(rememberScrollState()),
    ) {
        // Rail items follow the order of tabs; selection compares by equality, so only a tab equal
        // to selected.value is highlighted.
        tabs.forEach { tab ->
            val tabLabel = tabLabel(tab, venue)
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
    // Failed operations also keep the button visible, since they count toward pending.
    if (pending > 0) {
        IconButton(onClick = { showSync.value = true }) {
            SyncBadge(pending, sync)
        }
    }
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
    selected.value = tab
}

@Composable
private fun InventarioPane(session: PaymentSession) { InventarioScreen(session) }

@Composable
private fun ReservationsPane(
    session: PaymentSession,
    venue: Venue,
    isServices: Boolean,
    catalog: CatalogState,
    settings: PosSettings,
    onSettingsChange: (PosSettings) -> Unit,
    openUrl: (String) -> Unit,
) {
    val citasTabLabel = tabLabel(ShellTab.CITAS, venue)
    // Con servicios, todo el catálogo cargado se ofrece como opción de servicio.
    val serviceOptions: List<ServiceOption> = if (isServices) {
        catalog.products.map { product -> ServiceOption(id = product.id, name = product.name) }
    } else {
        emptyList()
    }
    // Las clases se toman de los productos del catálogo con type="CLASS".
    val classCatalogOptions = catalog.products
        .filter { product -> product.type.equals("CLASS", ignoreCase = true) }
        .map { product -> ServiceOption(id = product.id, name = product.name) }
    // Class options are built whether or not isServices is set; with services on, a CLASS product
    // appears in both lists, and with it off only classCatalogOptions has entries.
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
