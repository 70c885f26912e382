package com.ixnetra.pos.ui.mesas

import com.ixnetra.pos.core.model.FloorElementInfo
import com.ixnetra.pos.core.model.TableInfo
import com.ixnetra.pos.core.util.parseIsoMillis

// ----- Helpers puros de la pantalla (testeables sin Android) -----

/** Minutos transcurridos desde que se abrió la cuenta (null si no hay createdAt). */
fun openMinutes(createdAt: String?, nowMillis: Long): Long? =
    parseIsoMillis(createdAt)?.let { ((nowMillis - it) / 60000L).coerceAtLeast(0L) }

/** Etiqueta legible de la duración de una cuenta abierta. */
fun openDurationLabel(minutes: Long): String =
    if (minutes < 60) "${minutes}m" else "${minutes / 60}h ${minutes % 60}m"

/**
 * Una "pestaña" por área de servicio real presente en [tables] + "Todas" al frente.
 * Lista vacía si ninguna mesa tiene área.
 */
fun areaTabsFrom(tables: List<TableInfo>): List<AreaTab> {
    // distinctBy keeps the name from the first table seen for each area id. Names are sorted
    // case-insensitively.
    val areas = tables
        .filter { it.areaId != null }
        .map { AreaTab(it.areaId, it.areaName ?: "Área") }
        .distinctBy { it.id }
        .sortedBy { it.name.lowercase() }
    // "Todas" is added only when at least one area exists, so a venue without areas gets no tabs
    // rather than a lone "Todas".
    return if (areas.isEmpty()) emptyList() else listOf(AreaTab(null, "Todas")) + areas
}

/** Mesas visibles según el área seleccionada (null = "Todas"). */
fun visibleTables(tables: List<TableInfo>, areaId: String?): List<TableInfo> =
    tables.filter { areaId == null || it.areaId == areaId }

/** Sub-plano del área: elementos de esa área + los globales (areaId=null). */
fun visibleElements(elements: List<FloorElementInfo>, areaId: String?): List<FloorElementInfo> =
    elements.filter { areaId == null || it.areaId == null || it.areaId == areaId }
