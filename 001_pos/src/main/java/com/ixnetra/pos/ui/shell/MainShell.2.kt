package com.ixnetra.pos.ui.shell

import com.ixnetra.pos.core.model.Venue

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
