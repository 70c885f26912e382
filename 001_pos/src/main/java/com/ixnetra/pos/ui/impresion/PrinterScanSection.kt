/*
 * Scans the network for printers through a PrinterPort and lets the user pick one of the results.
 * Tapping the button sets a scanning flag and launches a coroutine that runs
 * discoverNetworkPrinters on the IO dispatcher. It then stores the returned list and clears the
 * flag. Both values are remembered state, so each change recomposes the section. While no scan has
 * finished, nothing appears below the button; an empty list shows a hint, and otherwise each
 * printer becomes a row whose click hands "host:port" to onPick.
 */
package com.ixnetra.pos.ui.impresion

import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.ixnetra.pos.core.printing.DiscoveredPrinter
import com.ixnetra.pos.core.printing.PrinterPort
import com.ixnetra.pos.designsystem.components.pressClickable
import com.ixnetra.pos.designsystem.components.pressScale
import com.ixnetra.pos.designsystem.theme.IxnetraTheme
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Sección "Buscar impresoras en la red": botón de escaneo y listado de
 * resultados clickables.
 *
 * @param printer instancia usada para ejecutar `discoverNetworkPrinters()`.
 * @param onPick callback con el host:port de la impresora descubierta elegida.
 */
@Composable
fun PrinterScanSection(
    printer: PrinterPort,
    onPick: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // While true, the button is disabled and its label changes, so a second discovery cannot be
    // started from it while one is running.
    var scanning by remember { mutableStateOf(false) }
    // Null means no scan has completed yet, which differs from an empty list: only an empty list
    // shows the "none found" message.
    var results by remember { mutableStateOf<List<DiscoveredPrinter>?>(null) }
    // The scope is cancelled when this section leaves composition, so a pending discovery does not
    // keep running past the screen.
    val scope = rememberCoroutineScope()

    Column(
        modifier = modifier.fillMaxWidth(),
    ) {
        // Keyed on scope and printer, so the button receives the same lambda across
        // recompositions, and a different printer instance gets a new lambda bound to it.
        val onClickScan =
            remember<() -> Unit>(scope, printer) {
                {
                    scanning = true
                    scope.launch {
                        // The discovery call runs on Dispatchers.IO so the UI thread keeps
                        // drawing; the state writes that follow happen back on the scope's own
                        // context.
                        val found = withContext(Dispatchers.IO) { printer.discoverNetworkPrinters() }
                        results = found
                        scanning = false
                    }
                }
            }
        OutlinedButton(
            onClick = onClickScan,
            enabled = !scanning,
            shape = RoundedCornerShape(IxnetraTheme.cornerRadius.button),
            modifier =
                Modifier
                    .fillMaxWidth()
                    .heightIn(min = IxnetraTheme.dimensions.touchTarget),
        ) {
            Text(if (scanning) "Buscando en la red…" else "Buscar impresoras en la red")
        }

        // Copying into a local lets the null check smart-cast, which a delegated var does not
        // allow.
        val currentResults = results
        if (currentResults != null) {
            Spacer(Modifier.height(IxnetraTheme.spacing.sm))
            if (currentResults.isEmpty()) {
                Text(
                    text = "No se encontraron impresoras en la red. Verifica que estén encendidas y en la misma red.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            } else {
                Column(verticalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm)) {
                    currentResults.forEach { d ->
                        val onClickPick =
                            remember(onPick, d) {
                                { onPick("${d.host}:${d.port}") }
                            }
                        DiscoveredPrinterRow(printer = d, onClick = onClickPick)
                    }
                }
            }
        }
    }
}

/**
 * Draws one discovered printer as a bordered, full-width row that is at least a touch target tall.
 */
@Composable
private fun DiscoveredPrinterRow(
    printer: DiscoveredPrinter,
    onClick: () -> Unit,
) {
    val rowShape = RoundedCornerShape(IxnetraTheme.cornerRadius.lg)
    // One interaction source is shared by pressScale and pressClickable, so both respond to the
    // same press interactions.
    val rowInteractionSource = remember { MutableInteractionSource() }
    // Clip and border come before pressClickable so the click area follows the rounded shape.
    // Padding comes last so it insets the content without shrinking the clickable area.
    val rowModifier =
        Modifier
            .fillMaxWidth()
            .heightIn(min = IxnetraTheme.dimensions.touchTarget)
            .pressScale(rowInteractionSource)
            .clip(rowShape)
            .border(1.dp, MaterialTheme.colorScheme.outlineVariant, rowShape)
            .pressClickable(rowInteractionSource, onClick = onClick)
            .padding(
                horizontal = IxnetraTheme.spacing.md,
                vertical = IxnetraTheme.spacing.sm,
            )
    Row(
        modifier = rowModifier,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            // Falls back to the host when the printer has no name.
            Text(
                text = printer.name ?: printer.host,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurface,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Monospace keeps the address digits aligned from row to row.
            Text(
                text = "${printer.host}:${printer.port}",
                style =
                    MaterialTheme.typography.bodySmall.copy(
                        fontFamily = FontFamily.Monospace,
                    ),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
