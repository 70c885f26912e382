/*
 * Draws an on-screen QWERTY keyboard in Compose and turns every tap into a TouchKey that it passes
 * to TouchKeyboardController.press. The controller's shifted flag decides whether letter keys show
 * and send uppercase, and its kind decides whether an "@" key appears. The keyboard has five rows:
 * digits, two LetterRow letter rows, a shift/letters/backspace row and a bottom action row. Every
 * key is a KeyCap whose width comes from its Row weight.
 */
package com.ixnetra.pos.designsystem.components.keyboard

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Backspace
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ixnetra.pos.designsystem.theme.IxnetraTheme

/**
 * Teclado táctil en pantalla para entrada de **texto**, con layout QWERTY.
 * [TouchKeyboardKind.EMAIL] habilita la tecla "@".
 */
@Composable
fun IxnetraQwertyKeyboard(
    controller: TouchKeyboardController,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier is applied before the background and padding, so any size or position
    // it sets wraps the padded, colored keyboard.
    Column(
        modifier = modifier
            .background(MaterialTheme.colorScheme.surfaceContainer)
            .padding(IxnetraTheme.spacing.lg),
        verticalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm),
    ) {
        // With shiftAware set to false the digits skip the uppercase check and are always shown
        // and sent exactly as listed.
        LetterRow(letters = "1234567890", controller = controller, shiftAware = false)
        LetterRow(letters = "qwertyuiop", controller = controller)
        // 'ñ'.uppercaseChar() gives 'Ñ', so shift also covers the tenth key of this row.
        LetterRow(letters = "asdfghjklñ", controller = controller)

        // Fila de shift + zxcvbnm + backspace.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm),
        ) {
            // Shift and backspace both use SHIFT_WEIGHT. With the seven letter keys at weight 1,
            // the row's total weight is 1.5 + 7 + 1.5 = 10, so each of these keys gets 15% of the
            // width left after spacing.
            KeyCap(
                modifier = Modifier
                    .weight(SHIFT_WEIGHT)
                    .height(QwertyKeyHeight),
                icon = {
                    Icon(
                        imageVector = Icons.Filled.KeyboardArrowUp,
                        contentDescription = "Mayúsculas",
                        tint = if (controller.shifted) MaterialTheme.colorScheme.primary
                        else MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                },
                onClick = { controller.press(TouchKey.Shift) },
            )
            "zxcvbnm".forEach { c ->
                val display = if (controller.shifted) c.uppercaseChar() else c
                KeyCap(
                    modifier = Modifier
                        .weight(1f)
                        .height(QwertyKeyHeight),
                    label = display.toString(),
                    onClick = { controller.press(TouchKey.Char(display)) },
                )
            }
            KeyCap(
                modifier = Modifier
                    .weight(SHIFT_WEIGHT)
                    .height(QwertyKeyHeight),
                icon = {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.Backspace,
                        contentDescription = "Borrar",
                    )
                },
                onClick = { controller.press(TouchKey.Backspace) },
            )
        }

        // Fila inferior: espacio + . + (@ para email) + Listo.
        val isEmail = controller.kind == TouchKeyboardKind.EMAIL
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm),
        ) {
            // The space key drops from weight 5 to 4 when "@" is added. The row's total weight
            // stays at 8 either way (5+1+2 or 4+1+1+2), so "." and Listo keep the same width in
            // both layouts.
            KeyCap(
                modifier = Modifier
                    .weight(if (isEmail) 4f else 5f)
                    .height(QwertyKeyHeight),
                fontSize = 16.sp,
                label = "espacio",
                onClick = { controller.press(TouchKey.Space) },
            )
            KeyCap(
                modifier = Modifier
                    .weight(1f)
                    .height(QwertyKeyHeight),
                label = ".",
                onClick = { controller.press(TouchKey.Char('.')) },
            )
            if (isEmail) {
                KeyCap(
                    modifier = Modifier
                        .weight(1f)
                        .height(QwertyKeyHeight),
                    label = "@",
                    onClick = { controller.press(TouchKey.Char('@')) },
                )
            }
            // Listo only sends TouchKey.Done. Whatever follows, such as closing or submitting, is
            // left to the controller.
            KeyCap(
                modifier = Modifier
                    .weight(2f)
                    .height(QwertyKeyHeight),
                shape = RoundedCornerShape(50),
                containerColor = MaterialTheme.colorScheme.primary,
                contentColor = MaterialTheme.colorScheme.onPrimary,
                fontSize = 18.sp,
                label = "Listo",
                onClick = { controller.press(TouchKey.Done) },
            )
        }
    }
}

/**
 * Draws one row of equal-width keys, one for each character in letters. When shiftAware is true
 * and the controller is shifted, each key shows and sends c.uppercaseChar(). An empty string gives
 * an empty row.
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
    ) {
        letters.forEach { c ->
            val display = if (shiftAware && controller.shifted) c.uppercaseChar() else c
            // Every key has weight 1, so a ten-character row splits its width into ten equal keys
            // after the sm spacing.
            KeyCap(
                modifier = Modifier
                    .weight(1f)
                    .height(keyHeight),
                label = display.toString(),
                onClick = { controller.press(TouchKey.Char(display)) },
            )
        }
    }
}

/** Alto de las teclas QWERTY. */
private val QwertyKeyHeight = 52.dp
/**
 * Width weight for the shift and backspace keys, relative to the weight 1 of a letter key.
 */
private const val SHIFT_WEIGHT = 1.5f
