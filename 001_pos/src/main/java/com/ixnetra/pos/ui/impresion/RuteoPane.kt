package com.ixnetra.pos.ui.impresion

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.ixnetra.pos.core.api.PrintStationDto
import com.ixnetra.pos.core.api.RoutingAssignmentEntry
import com.ixnetra.pos.core.api.RoutingCategoryDto
import com.ixnetra.pos.designsystem.components.PrimaryButton
import com.ixnetra.pos.designsystem.theme.IxnetraTheme
import kotlinx.coroutines.launch

/** Ruteo: a qué estación va cada categoría; los cambios se guardan juntos con "Guardar ruteo". */
@Composable
internal fun RuteoPane(state: ImpresionState) {
    val scope = rememberCoroutineScope()
    // Categoría → estación elegida y aún sin guardar (null = sin estación).
    val dirty = remember { mutableStateMapOf<String, String?>() }
    val saved = remember { mutableStateOf(false) }
    val activeStations = state.stations.filter { it.active }
    val categories = state.routing.categories
    PaneColumn("Ruteo por categoría", null, {}, state) {
        if (!state.routing.hasDefault) EmptyText("Sin estación por defecto: lo que no tenga estación sale por la impresora de cocina.")
        LazyColumn(Modifier.weight(1f)) {
            items(
                count = categories.size,
                key = { categories[it].id },
                contentType = ItemContentTypeAt(DefaultItemKey, categories),
            ) { index -> CategoryRoutingItem(categories, index, dirty, state, activeStations) }
        }
        state.dialogError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        if (saved.value && dirty.isEmpty()) EmptyText("Ruteo guardado")
        PrimaryButton(
            text = "Guardar ruteo",
            enabled = dirty.isNotEmpty(),
            loading = state.dialogBusy,
            onClick = {
                scope.launch {
                    saved.value = state.assignRouting(dirty.map { RoutingAssignmentEntry(it.key, it.value) })
                    if (saved.value) dirty.clear()
                }
            },
        )
    }
}

/** Una categoría con la estación que tiene (o la elegida sin guardar) entre las activas. */
@Composable
internal fun CategoryRoutingRow(
    category: RoutingCategoryDto,
    picked: PrintStationDto?,
    stations: List<PrintStationDto>,
    enabled: Boolean,
    onPick: (PrintStationDto?) -> Unit,
) {
    Column(Modifier.fillMaxWidth().padding(vertical = IxnetraTheme.spacing.xs)) {
        Text(category.name, style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.SemiBold)
        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm)) {
            FilterChip(picked == null, { onPick(null) }, { Text("Sin estación") }, enabled = enabled)
            stations.forEach { s -> FilterChip(picked?.id == s.id, { onPick(s) }, { Text(s.name) }, enabled = enabled) }
        }
    }
}
