/*
 * Renders an on-screen QWERTY keyboard in which every key sends a TouchKey to the shared
 * TouchKeyboardController, and reads controller.shifted and controller.kind to choose labels and
 * layout. A local symbolsMode flag swaps the two letter rows and the third row's letters for
 * symbol rows. The number row, backspace and the bottom row stay the same in both layers. Letter
 * keys send the character they display, so upper or lower case is fixed by shifted at composition
 * time. Key widths are Row weights, so each row fills the full width in proportion.
 */
package com.ixnetra.pos.designsystem.components.keyboard

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp
import com.ixnetra.pos.designsystem.theme.IxnetraTheme

/**
 * Teclado en pantalla: letras + números + signos + barra espaciadora + `Listo`.
 */
@Composable
fun IxnetraQwertyKeyboard(
    controller: TouchKeyboardController,
    modifier: Modifier = Modifier,
) {
    val kind = controller.kind
    // symbolsMode is keyed on kind, so when the controller changes to another keyboard kind the
    // flag is recreated as false and the letters come back.
    var symbolsMode by remember(kind) { mutableStateOf(false) }

    Column(
        modifier = modifier
            .background(MaterialTheme.colorScheme.surfaceContainer)
            .padding(IxnetraTheme.spacing.lg),
        verticalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm),
        horizontalAlignment = Alignment.Start,
    ) {
        // Números no escalan con shift
        LetterRow("1234567890", controller, shiftAware = false)
        // Each symbol row has ten characters, like the letter rows it replaces, so the key widths
        // stay the same when the layer changes.
        if (symbolsMode) {
            LetterRow(SymbolsRow1, controller, shiftAware = false)
            LetterRow(SymbolsRow2, controller, shiftAware = false)
        } else {
            LetterRow("qwertyuiop", controller)
            LetterRow("asdfghjklñ", controller)
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm),
            verticalAlignment = Alignment.Top,
        ) {
            if (symbolsMode) {
                // Fila 3 de símbolos: arranca indentada igual que la fila 3 de letras.
                Spacer(Modifier.weight(1.5f))
                for (c in SymbolsRow3) {
                    // Keying the remembered lambda on controller and c keeps the same onClick
                    // instance across recompositions while those inputs are unchanged.
                    val onClick = remember(controller, c) {
                        { controller.press(TouchKey.Char(c)) }
                    }
                    KeyCap(
                        modifier = Modifier.weight(1f).height(QwertyKeyHeight),
                        label = c.toString(),
                        onClick = onClick,
                    )
                }
            } else {
                // The shift key only sends TouchKey.Shift. Its tint turns primary while
                // controller.shifted is true, which is the only visual sign of shift besides the
                // case of the labels.
                KeyCap(
                    modifier = Modifier.weight(1.5f).height(QwertyKeyHeight),
                    icon = {
                        Icon(
                            Icons.Filled.KeyboardArrowUp,
                            contentDescription = "Mayúsculas",
                            tint = if (controller.shifted) {
                                MaterialTheme.colorScheme.primary
                            } else {
                                MaterialTheme.colorScheme.onSurfaceVariant
                            },
                        )
                    },
                    onClick = remember(controller) { { controller.press(TouchKey.Shift) } },
                )
                for (c in "zxcvbnm") {
                    // The same character is used for the label and for what is pressed. For
                    // example, with shift on, the z key shows and sends 'Z'.
                    val displayed = if (controller.shifted) c.uppercaseChar() else c
                    // displayed is part of the key, so toggling shift builds a new lambda. Keyed
                    // on c alone, the key would go on sending the old case.
                    val onClick = remember(controller, displayed) {
                        { controller.press(TouchKey.Char(displayed)) }
                    }
                    KeyCap(
                        modifier = Modifier.weight(1f).height(QwertyKeyHeight),
                        label = displayed.toString(),
                        onClick = onClick,
                    )
                }
            }
            // Backspace sits outside the if, so it appears in both layers. Its weight of 1.5
            // mirrors the shift key or spacer on the left.
            KeyCap(
                modifier = Modifier.weight(1.5f).height(QwertyKeyHeight),
                icon = backspaceIcon,
                onClick = remember(controller) { { controller.press(TouchKey.Backspace) } },
            )
        }

        // Fila inferior: barra espaciadora, punto, cambio de capa y Listo. En EMAIL suma un `@` directo.
        val isEmail = controller.kind == TouchKeyboardKind.EMAIL
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm),
            verticalAlignment = Alignment.Top,
        ) {
            // In EMAIL the space key shrinks from 3.5 to 2.5, so the extra @ key of weight 1 keeps
            // the row's total weight at 8 (2.5+1+1+1.5+2 against 3.5+1+1.5+2).
            KeyCap(
                modifier = Modifier.weight(if (isEmail) 2.5f else 3.5f).height(QwertyKeyHeight),
                label = "espacio",
                onClick = remember(controller) { { controller.press(TouchKey.Space) } },
                fontSize = 16.sp,
            )
            KeyCap(
                modifier = Modifier.weight(1f).height(QwertyKeyHeight),
                label = ".",
                onClick = remember(controller) { { controller.press(TouchKey.Char('.')) } },
            )
            if (isEmail) {
                KeyCap(
                    modifier = Modifier.weight(1f).height(QwertyKeyHeight),
                    label = "@",
                    onClick = remember(controller) { { controller.press(TouchKey.Char('@')) } },
                )
            }
            // This key only flips local state and never calls the controller. Its label names the
            // layer it switches to.
            KeyCap(
                modifier = Modifier.weight(1.5f).height(QwertyKeyHeight),
                label = if (symbolsMode) "ABC" else "#+=",
                onClick = { symbolsMode = !symbolsMode },
                fontSize = 16.sp,
            )
            KeyCap(
                modifier = Modifier.weight(2f).height(QwertyKeyHeight),
                label = "Listo",
                onClick = remember(controller) { { controller.press(TouchKey.Done) } },
                fontSize = 18.sp,
                shape = RoundedCornerShape(IxnetraTheme.cornerRadius.button),
                containerColor = MaterialTheme.colorScheme.primary,
                contentColor = MaterialTheme.colorScheme.onPrimary,
            )
        }
    }
}

/**
 * Gives every character an equal weight of 1, so a ten-character row makes ten keys of the same
 * width. With shiftAware false, characters are shown and sent exactly as written. The number row
 * and symbol rows use this, so shift does not change them.
 */
@Composable
private fun LetterRow(
    letters: String,
    controller: TouchKeyboardController,
    shiftAware: Boolean = true,
    keyHeight: Dp = QwertyKeyHeight,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm),
        verticalAlignment = Alignment.Top,
    ) {
        for (c in letters) {
            // uppercaseChar also handles the ñ key, which shows and sends 'Ñ' while shifted.
            val displayed = if (shiftAware && controller.shifted) c.uppercaseChar() else c
            val onClick = remember(controller, displayed) {
                { controller.press(TouchKey.Char(displayed)) }
            }
            KeyCap(
                modifier = Modifier.weight(1f).height(keyHeight),
                label = displayed.toString(),
                onClick = onClick,
            )
        }
    }
}

// Altura de cada tecla QWERTY.
private val QwertyKeyHeight: Dp = 52.dp

// Capas de símbolos que reemplazan las filas de letras.
private const val SymbolsRow1 = "@#\$%&*-+()"
/**
 * The backslash escapes here are only for the quote and the backslash itself, so the row still
 * holds ten characters.
 */
private const val SymbolsRow2 = "!\"':;,.?/\\"
/**
 * Seven symbols, the same count as the zxcvbnm letters this row replaces.
 */
private const val SymbolsRow3 = "_=~<>^`"
