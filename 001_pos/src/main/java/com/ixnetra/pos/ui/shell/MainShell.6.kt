/*
 * Renders a full-width primary button labeled with a fixed Spanish text that, when tapped, calls
 * onBindSuccess with the serial state and null.
 */
package com.ixnetra.pos.ui.shell

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.ixnetra.pos.core.model.Venue
import com.ixnetra.pos.core.printing.PosSettings
import com.ixnetra.pos.designsystem.components.PrimaryButton
import com.ixnetra.pos.designsystem.theme.IxnetraTheme

@Composable
private fun bindSuccessConfirmButton(bindSuccessSerial: MutableState<String>) {
    val confirmText = "Entendido"
    // remember keeps one lambda instance across recompositions, so PrimaryButton receives a stable
    // callback rather than a new one each time.
    val onConfirm = remember { { onBindSuccess(bindSuccessSerial, null) } }
    PrimaryButton(confirmText, onConfirm, fullWidth = true)
}
