/*
 * Defines the shell's main navigation tabs as enum constants, each pairing a display label with a
 * Material icon vector and an optional phase string. Only MAS carries a phase, and every other
 * entry passes null, so code reading phase must handle null. Declaration order sets each
 * constant's ordinal and its position in entries(), so reordering constants changes both.
 */
package com.ixnetra.pos.ui.shell

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material.icons.automirrored.filled.ReceiptLong
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.PointOfSale
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.SoupKitchen
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material.icons.filled.TableRestaurant
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Una pestaña de la navegación principal del shell, con su etiqueta, su icono y, si la tiene,
 * la fase ([phase]) asociada.
 */
enum class ShellTab(val label: String, val icon: ImageVector, val phase: String?) {
    /**
     * Labels are the user-visible Spanish text, and renaming one leaves the constant name
     * unchanged.
     */
    INICIO("Inicio", Icons.Filled.Home, null),

    MESAS("Mesas", Icons.Filled.TableRestaurant, null),

    COBRAR("Cobrar", Icons.Filled.ShoppingCart, null),

    VENDER("Vender", Icons.Filled.Storefront, null),

    COCINA("Cocina", Icons.Filled.SoupKitchen, null),

    INVENTARIO("Inventario", Icons.Filled.Inventory2, null),

    /**
     * Uses the auto-mirrored icon variant, which flips in right-to-left layouts, as VENTAS also
     * does.
     */
    CATALOGO("Catálogo", Icons.AutoMirrored.Filled.MenuBook, null),

    CLIENTES("Clientes", Icons.Filled.People, null),

    CAJA("Caja", Icons.Filled.PointOfSale, null),
    VENTAS("Ventas", Icons.AutoMirrored.Filled.ReceiptLong, null),

    CITAS("Citas", Icons.Filled.CalendarMonth, null),

    HORARIOS("Horarios", Icons.Filled.Schedule, null),

    MAS("Más", Icons.Filled.MoreHoriz, "F5"),
}
