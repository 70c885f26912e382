/*
 * Shows the print settings as a full-screen modal, with a list of sections on the left and, on the
 * right, the pane for the chosen section: printers, stations, routing or test. The screen keeps
 * every inner dialog flag itself (printer and station create, edit and delete confirmation, plus
 * the test simulator). It passes each flag and its setter down to the pane that draws it, so one
 * function can see and close whatever is open. Both the modal's dismiss and a section change go
 * through dismissInnerDialog, and both do nothing while state.dialogBusy is true. The data load
 * starts once when the screen enters composition, and a notice banner shows unless the gateway
 * reports itself active.
 */
package com.ixnetra.pos.ui.impresion

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ixnetra.pos.core.api.PrintStationDto
import com.ixnetra.pos.core.api.PrinterDto
import com.ixnetra.pos.core.printing.PrinterPort
import com.ixnetra.pos.designsystem.components.IxnetraFullScreenModal
import com.ixnetra.pos.designsystem.theme.IxnetraTheme

/**
 * Configuración de impresión: modal a pantalla completa (`IxnetraFullScreenModal`) con panel
 * izquierdo de secciones (280dp) + panel derecho (contenido por sección): impresoras, estaciones,
 * ruteo y prueba. Muestra un banner informativo si el local no tiene una central de impresión activa.
 */
@Composable
fun ImpresionScreen(
    state: ImpresionState,
    onClose: () -> Unit,
    // Puerto de impresión que se pasa al panel de impresoras.
    printer: PrinterPort? = null,
) {
    // Selección de sección en memoria (no sobrevive al cierre del modal).
    var section by remember { mutableStateOf(ImpresionSection.IMPRESORAS) }
    // Keyed on Unit, so load() runs once each time the screen enters composition, not on every
    // recomposition. Closing and reopening the modal leaves and re-enters composition, so it loads
    // again.
    LaunchedEffect(Unit) { state.load() }

    // Estado de UI del CRUD de impresoras (selección + dialogo).
    var creatingPrinter by remember { mutableStateOf(false) }
    // Null means no printer edit is open; a non-null value is the printer being edited. It lives
    // here, not in the pane, so innerDialogOpen and dismissInnerDialog can see it.
    var editingPrinter by remember { mutableStateOf<PrinterDto?>(null) }
    // Non-null means a delete confirmation is pending for that printer. It can be set while
    // editingPrinter is also set, which is why dismissInnerDialog clears it alone first.
    var confirmDeletePrinter by remember { mutableStateOf<PrinterDto?>(null) }

    // CRUD de estaciones.
    var creatingStation by remember { mutableStateOf(false) }
    // Same null-means-closed rule as the printer fields, for the station being edited.
    var editingStation by remember { mutableStateOf<PrintStationDto?>(null) }
    // Non-null means a station delete confirmation is pending, and it is cleared on its own before
    // the create and edit flags.
    var confirmDeleteStation by remember { mutableStateOf<PrintStationDto?>(null) }

    // Simulador de página de prueba.
    var simulatorOpen by remember { mutableStateOf(false) }

    // Cierra primero la confirmación de borrado abierta; si no hay, cierra los dialogs de CRUD/simulador.
    fun dismissInnerDialog() {
        // A pending confirmation is closed by itself, leaving any create or edit state beneath it.
        // Example: editingPrinter = P and confirmDeletePrinter = P; the first dismiss only nulls
        // the confirmation, and a second dismiss then clears editingPrinter.
        when {
            confirmDeletePrinter != null -> confirmDeletePrinter = null
            // Checked after the printer confirmation, so if both confirmations were set, two
            // dismisses are needed before the else branch runs.
            confirmDeleteStation != null -> confirmDeleteStation = null
            else -> {
                // Resets all five create, edit and simulator flags at once, whichever one was
                // open, so nothing from another section carries over.
                creatingPrinter = false
                editingPrinter = null
                creatingStation = false
                editingStation = null
                simulatorOpen = false
            }
        }
    }

    // Cerrar el modal cierra SOLO el dialog abierto (CRUD/simulador) si hay uno; si no cierra el modal.
    val innerDialogOpen =
        confirmDeletePrinter != null || creatingPrinter || editingPrinter != null ||
            confirmDeleteStation != null || creatingStation || editingStation != null || simulatorOpen
    // innerDialogOpen is recomputed on each recomposition, and any change to these flags
    // recomposes the screen, so the dismiss handler always acts on the current set of open
    // dialogs.
    IxnetraFullScreenModal(
        title = "Estaciones e impresoras",
        onDismiss = {
            // Mientras guarda no se cierra. Si hay un dialog abierto se cierra ese; si no, cierra el modal.
            if (!state.dialogBusy) {
                // One dismiss closes at most one layer. onClose is reached only when no
                // confirmation, CRUD dialog or simulator is open.
                if (innerDialogOpen) {
                    dismissInnerDialog()
                } else {
                    onClose()
                }
            }
        },
    ) {
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // ── Panel izquierdo de secciones (280dp) ──
            Column(
                modifier =
                    Modifier
                        .width(280.dp)
                        .fillMaxHeight()
                        .background(MaterialTheme.colorScheme.surfaceVariant),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Small top gap before the first section row.
                Spacer(Modifier.height(IxnetraTheme.spacing.sm))
                // One row per enum entry, in declaration order, so a new ImpresionSection value
                // gets a row without changes here.
                ImpresionSection.entries.forEach { s ->
                    ImpresionSectionRow(
                        section = s,
                        isSelected = s == section,
                        onClick = {
                            if (!state.dialogBusy) {
                                // Cambiar de sección cierra el dialog abierto.
                                dismissInnerDialog()
                                // Set after dismissInnerDialog, so the newly shown pane starts
                                // with no dialog state left over from the previous section.
                                section = s
                            }
                        },
                    )
                }
            }

            // Divider between the fixed 280dp section list and the weighted content column.
            VerticalDivider(
                color = MaterialTheme.colorScheme.outlineVariant,
            )

            // ── Panel derecho (contenido por sección) ──
            Column(
                modifier = Modifier.weight(1f).fillMaxHeight(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Banner de honestidad del ruteo — solo cuando no hay central activa.
                if (state.gateway?.active != true) {
                    // The `!= true` test treats a null gateway the same as an inactive one. The
                    // banner therefore also shows before load() has filled in the gateway.
                    GatewayHonestyBanner()
                }

                // weight(1f) gives the pane all the height left after the optional banner, so the
                // pane's size changes with the banner.
                Box(
                    modifier = Modifier.weight(1f).fillMaxWidth(),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // An exhaustive when over the enum, so adding an ImpresionSection value fails
                    // to compile until a branch for it is added here.
                    when (section) {
                        // Only the printers pane gets the PrinterPort, and it may be null when
                        // none is supplied.
                        ImpresionSection.IMPRESORAS ->
                            ImpresorasPane(
                                state = state,
                                creatingPrinter = creatingPrinter,
                                onCreatingPrinterChange = { creatingPrinter = it },
                                editingPrinter = editingPrinter,
                                onEditingPrinterChange = { editingPrinter = it },
                                confirmDeletePrinter = confirmDeletePrinter,
                                onConfirmDeletePrinterChange = { confirmDeletePrinter = it },
                                printer = printer,
                            )
                        // Gets the station flags and setters; it shows and closes its dialogs by
                        // calling them back.
                        ImpresionSection.ESTACIONES ->
                            EstacionesPane(
                                state = state,
                                creatingStation = creatingStation,
                                onCreatingStationChange = { creatingStation = it },
                                editingStation = editingStation,
                                onEditingStationChange = { editingStation = it },
                                confirmDeleteStation = confirmDeleteStation,
                                onConfirmDeleteStationChange = { confirmDeleteStation = it },
                            )
                        // The routing pane gets only the state; this screen holds no dialog flags
                        // for it, so dismissInnerDialog does not affect it.
                        ImpresionSection.RUTEO ->
                            RuteoPane(
                                state = state,
                            )
                        // The simulator flag is kept here so the modal's dismiss closes the
                        // simulator before closing the modal.
                        ImpresionSection.PROBAR ->
                            ProbarPane(
                                state = state,
                                simulatorOpen = simulatorOpen,
                                onSimulatorOpenChange = { simulatorOpen = it },
                            )
                    }
                }
            }
        }
    }
}

/** Fila del panel izquierdo de secciones — borde lateral en `primary` para la seleccionada. */
@Composable
private fun ImpresionSectionRow(
    section: ImpresionSection,
    isSelected: Boolean,
    onClick: () -> Unit,
) {
    // Unselected rows are transparent, so the column's surfaceVariant shows through them.
    val bgColor = if (isSelected) MaterialTheme.colorScheme.surfaceContainerLow else Color.Transparent
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .heightIn(min = 48.dp)
                .background(bgColor)
                .clickable(onClick = onClick),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The 4dp primary bar is drawn only for the selected row, in front of its text.
        if (isSelected) {
            Box(
                modifier =
                    Modifier
                        .width(4.dp)
                        .height(48.dp)
                        .background(MaterialTheme.colorScheme.primary),
            )
        }
        // Horizontal padding is md when selected and lg otherwise, so selected text starts at 4dp
        // plus md and the rest at lg.
        Text(
            text = section.label,
            modifier =
                Modifier
                    .weight(1f)
                    .padding(
                        horizontal = if (isSelected) IxnetraTheme.spacing.md else IxnetraTheme.spacing.lg,
                        vertical = IxnetraTheme.spacing.md,
                    ),
            style = MaterialTheme.typography.bodyMedium,
            color =
                if (isSelected) {
                    // Selected label uses onSurface.
                    MaterialTheme.colorScheme.onSurface
                } else {
                    // Unselected labels use the dimmer onSurfaceVariant.
                    MaterialTheme.colorScheme.onSurfaceVariant
                },
            fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
        )
    }
}

/**
 * Banner de honestidad del ruteo central.
 *
 * Mensaje informativo en [IxnetraTheme.colors.infoTint] (callout, no error) cuando el local NO tiene
 * una central de impresión activa — las comandas por estación se imprimen desde la caja.
 */
@Composable
private fun GatewayHonestyBanner() {
    // Modifier order sets the layout: the first padding comes before clip and background and acts
    // as an outer margin, while the last padding is inset inside the tinted rounded area.
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(horizontal = IxnetraTheme.spacing.lg, vertical = IxnetraTheme.spacing.md)
                .clip(RoundedCornerShape(IxnetraTheme.cornerRadius.lg))
                .background(IxnetraTheme.colors.infoTint)
                .padding(IxnetraTheme.spacing.md),
        horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm),
        verticalAlignment = Alignment.Top,
    ) {
        // contentDescription is null because the text next to it carries the whole message.
        Icon(
            imageVector = Icons.Filled.Info,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = IxnetraTheme.colors.onInfoTint,
        )
        // Fixed text matching the condition at the call site: no active gateway means station
        // tickets print from this register.
        Text(
            "Este local no tiene una central de impresión activa — las comandas por estación se " +
                "imprimen desde esta caja.",
            style = MaterialTheme.typography.bodySmall,
            color = IxnetraTheme.colors.onInfoTint,
        )
    }
}
