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
