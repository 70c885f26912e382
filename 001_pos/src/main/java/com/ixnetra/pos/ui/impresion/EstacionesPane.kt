package com.ixnetra.pos.ui.impresion

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.ixnetra.pos.core.api.PrintStationDto
import com.ixnetra.pos.designsystem.components.IxnetraPillTextField
import com.ixnetra.pos.designsystem.theme.IxnetraTheme
import kotlinx.coroutines.launch

/** Estaciones del venue: lista, alta, edición (impresora, copias, por defecto) y baja. */
@Composable
internal fun EstacionesPane(
    state: ImpresionState,
    creatingStation: Boolean,
    onCreatingStationChange: (Boolean) -> Unit,
    editingStation: PrintStationDto?,
    onEditingStationChange: (PrintStationDto?) -> Unit,
    confirmDeleteStation: PrintStationDto?,
    onConfirmDeleteStationChange: (PrintStationDto?) -> Unit,
) {
    val scope = rememberCoroutineScope()
    PaneColumn("Estaciones", "Nueva estación", { state.resetDialog(); onCreatingStationChange(true) }, state) {
        if (state.stations.isEmpty() && !state.loading) EmptyText("Aún no hay estaciones.")
        LazyColumn(Modifier.fillMaxSize()) {
            items(state.stations, key = { it.id }) { s ->
                ItemRow(
                    title = s.name,
                    detail = listOfNotNull(
                        s.printer?.name ?: "Sin impresora",
                        if (s.copies == 1) "1 copia" else "${s.copies} copias",
                        "Por defecto".takeIf { s.isDefault },
                        "Inactiva".takeIf { !s.active },
                    ).joinToString(" · "),
                    onEdit = { state.resetDialog(); onEditingStationChange(s) },
                    onDelete = { state.resetDialog(); onConfirmDeleteStationChange(s) },
                )
            }
        }
    }
    if (creatingStation || editingStation != null) {
        StationFormDialog(state, editingStation) {
            onCreatingStationChange(false)
            onEditingStationChange(null)
        }
    }
    confirmDeleteStation?.let { s ->
        ConfirmDeleteDialog("¿Eliminar estación?", "Las categorías enrutadas a ${s.name} quedarán sin estación.", state,
            onCancel = { onConfirmDeleteStationChange(null) },
            onConfirm = { scope.launch { if (state.deleteStation(s.id)) onConfirmDeleteStationChange(null) } },
        )
    }
}

@Composable
private fun StationFormDialog(state: ImpresionState, initial: PrintStationDto?, onDone: () -> Unit) {
    val scope = rememberCoroutineScope()
    var name by remember { mutableStateOf(initial?.name ?: "") }
    var printerId by remember { mutableStateOf(initial?.printerId) }
    var copies by remember { mutableStateOf(initial?.copies ?: 1) }
    var isDefault by remember { mutableStateOf(initial?.isDefault ?: false) }
    FormDialog(if (initial == null) "Nueva estación" else "Editar estación", state, onDone, onSave = {
        scope.launch {
            val ok = if (initial == null) state.createStation(name, printerId, copies, isDefault)
            else state.updateStation(initial.id, name, printerId, copies, isDefault)
            if (ok) onDone()
        }
    }) {
        IxnetraPillTextField(name, { name = it }, label = "Nombre", modifier = Modifier.fillMaxWidth())
        Text("Impresora")
        ChipRow(listOf<Pair<String?, String>>(null to "Sin impresora") + state.printers.map { it.id to it.name }, printerId) { printerId = it }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm)) {
            Text("Copias", Modifier.weight(1f))
            OutlinedButton(onClick = { copies-- }, enabled = copies > 1) { Text("−") }
            Text(copies.toString())
            OutlinedButton(onClick = { copies++ }, enabled = copies < ImpresionLogic.MAX_COPIES) { Text("+") }
        }
        LabeledSwitch("Estación por defecto", isDefault) { isDefault = it }
    }
}
