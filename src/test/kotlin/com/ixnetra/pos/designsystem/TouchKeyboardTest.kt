/*
 * Renders a pill text field inside TouchKeyboardHost with touch mode on and drives it only through
 * on-screen keys. Clicking the field's label opens the keyboard. The q and @ keys type into the
 * field's state, and the Listo key closes the keyboard again.
 */
package com.ixnetra.pos.designsystem

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.text.input.KeyboardType
import com.ixnetra.pos.designsystem.components.IxnetraPillTextField
import com.ixnetra.pos.designsystem.components.keyboard.TouchKeyboardHost
import com.ixnetra.pos.designsystem.theme.IxnetraTheme
import org.junit.jupiter.api.Test

/**
 * The Compose UI test entry points used here are marked experimental.
 */
@OptIn(ExperimentalTestApi::class)
class TouchKeyboardTest {
    /** In touch mode a focused pill field opens the QWERTY keyboard, its keys type, "Listo" closes it. */
    @Test
    fun touchModeFieldTypesWithOnScreenKeyboard() = runComposeUiTest {
        setContent {
            IxnetraTheme {
                TouchKeyboardHost(touchMode = true) {
                    // The text lives in remembered state, so typed keys show up only if the
                    // keyboard calls the field's onValueChange.
                    var email by remember { mutableStateOf("") }
                    IxnetraPillTextField(email, { email = it }, "Correo", Modifier.testTag("email"), keyboardType = KeyboardType.Email)
                }
            }
        }
        onNodeWithText("Correo").performClick()
        onNodeWithText("q").performClick()
        onNodeWithText("@").performClick()
        // Both keystrokes have to reach the field, and in this order.
        onNodeWithTag("email").assertTextContains("q@")
        onNodeWithText("Listo").performClick()
        // Once the keyboard closes, no Listo node remains in the tree.
        onNodeWithText("Listo").assertDoesNotExist()
    }
}
