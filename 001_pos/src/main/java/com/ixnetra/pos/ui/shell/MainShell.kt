package com.ixnetra.pos.ui.shell

import androidx.compose.ui.graphics.Color
import com.ixnetra.pos.core.auth.Permissions
import com.ixnetra.pos.core.model.Venue
import com.ixnetra.pos.designsystem.theme.nitidoLight
import com.ixnetra.pos.designsystem.theme.tileBlue
import com.ixnetra.pos.designsystem.theme.tileGreen
import com.ixnetra.pos.designsystem.theme.tileOrange
import com.ixnetra.pos.designsystem.theme.tilePink
import com.ixnetra.pos.designsystem.theme.tilePurple
import com.ixnetra.pos.designsystem.theme.tileStone
import com.ixnetra.pos.designsystem.theme.tileTeal

/**
 * Keys must match venue.type exactly, so a type not listed here falls to RETAIL in categoryOf. If
 * a type is put in two lists, the later put wins.
 */
private val CATEGORY_BY_TYPE: Map<String, VenueCategory> = buildMap {
    listOf(
        "RESTAURANT", "BAR", "CAFE", "BAKERY", "FOOD_TRUCK", "FAST_FOOD", "CATERING", "CLOUD_KITCHEN"
    ).forEach { put(it, VenueCategory.FOOD) }
    listOf(
        "RETAIL_STORE", "JEWELRY", "CLOTHING", "ELECTRONICS", "PHARMACY", "CONVENIENCE_STORE",
        "SUPERMARKET", "LIQUOR_STORE", "FURNITURE", "HARDWARE", "BOOKSTORE", "PET_STORE", "TELECOMUNICACIONES"
    ).forEach { put(it, VenueCategory.RETAIL) }
    listOf(
        "SALON", "SPA", "FITNESS", "CLINIC", "VETERINARY", "AUTO_SERVICE", "LAUNDRY", "REPAIR_SHOP"
    ).forEach { put(it, VenueCategory.SERVICES) }
    listOf("HOTEL", "HOSTEL", "RESORT").forEach { put(it, VenueCategory.HOSPITALITY) }
    listOf("CINEMA", "ARCADE", "EVENT_VENUE", "NIGHTCLUB").forEach { put(it, VenueCategory.ENTERTAINMENT) }
}

/** Categoría del venue · sin tipo → FOOD · tipo desconocido → RETAIL (default mixto). */
fun categoryOf(venue: Venue): VenueCategory =
    venue.type?.let { CATEGORY_BY_TYPE[it] ?: VenueCategory.RETAIL } ?: VenueCategory.FOOD

/** Tabs que el venue muestra · según categoría + NIGHTCLUB como venue especial. */
fun tabsFor(venue: Venue, role: String? = null): List<ShellTab> {
    // Checked before the other branches, so NIGHTCLUB gets the food tabs even though it maps to
    // ENTERTAINMENT. A venue with no type also lands here, because categoryOf returns FOOD for it.
    val foodLike = categoryOf(venue) == VenueCategory.FOOD || venue.type == "NIGHTCLUB"
    // Branches are tried in order and the first match wins. ARCADE fails the ENTERTAINMENT test
    // and takes the else list, which has no CITAS.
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
    // Every category except SERVICES shows CITAS as "Reservas", including FOOD venues and
    // NIGHTCLUB.
    tab == ShellTab.CITAS && categoryOf(venue) != VenueCategory.SERVICES -> "Reservas"
    else -> tab.label
}

/** Color de acento de cada tab. */
fun accentColorFor(tab: ShellTab): Color = when (tab) {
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
    // This `when` has no else, so every ShellTab must be mapped here or it will not compile.
    ShellTab.INICIO, ShellTab.MAS -> tileStone
}
