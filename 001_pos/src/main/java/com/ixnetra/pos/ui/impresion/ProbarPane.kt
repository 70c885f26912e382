package com.ixnetra.pos.ui.impresion

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ixnetra.pos.core.api.PreviewItemBody
import com.ixnetra.pos.core.api.RoutingPreviewDto
import com.ixnetra.pos.designsystem.components.IxnetraDialog
import com.ixnetra.pos.designsystem.components.PrimaryButton
import com.ixnetra.pos.designsystem.theme.IxnetraTheme
import kotlinx.coroutines.launch

/** Probar el ruteo: el simulador muestra en qué estación saldría cada producto elegido. */
@Composable
internal fun ProbarPane(
    state: ImpresionState,
    simulatorOpen: Boolean,
    onSimulatorOpenChange: (Boolean) -> Unit,
) {
    PaneColumn("Probar ruteo", "Simular comanda", { state.resetDialog(); onSimulatorOpenChange(true) }, state) {
        EmptyText("Elige productos y mira en qué estación se imprimiría cada uno, sin imprimir nada.")
    }
    if (simulatorOpen) RoutingSimulator(state) { onSimulatorOpenChange(false) }
}

@Composable
private fun RoutingSimulator(state: ImpresionState, onClose: () -> Unit) {
    val scope = rememberCoroutineScope()
    val picked = remember { mutableStateListOf<String>() }
    val preview = remember { mutableStateOf<RoutingPreviewDto?>(null) }
    IxnetraDialog(
        title = "Simular comanda",
        onDismiss = onClose,
        actions = {
            TextButton(onClick = onClose) { Text("Cerrar") }
            PrimaryButton(
                text = "Simular",
                enabled = picked.isNotEmpty(),
                loading = state.dialogBusy,
                onClick = { scope.launch { previewRoutingInto(state, picked.map { PreviewItemBody(it, 1) }, preview) } },
            )
        },
    ) {
        Column(Modifier.heightIn(max = 420.dp).verticalScroll(rememberScrollState())) {
            state.routing.products.forEach { p ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(p.id in picked, { on -> if (on) picked += p.id else picked -= p.id })
                    Text(p.name)
                }
            }
            state.dialogError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            preview.value?.let { r ->
                Column(verticalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.xs)) {
                    r.plans.forEach { plan ->
                        Text(plan.stationName ?: "Sin estación", fontWeight = FontWeight.SemiBold)
                        plan.lines.forEach { Text("${it.quantity} × ${it.productName}", style = MaterialTheme.typography.bodySmall) }
                    }
                    if (r.unrouted) Text("Hay productos sin estación: saldrían por la impresora de cocina.", color = MaterialTheme.colorScheme.error)
                }
            }
        }
    }
}
