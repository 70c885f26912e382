package com.ixnetra.pos.designsystem.components

import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Campo de búsqueda en píldora: un [IxnetraPillTextField] con [placeholder], de al menos [height] de
 * alto. Con [focusRequester] el llamador puede darle el foco (p. ej. para escanear).
 */
@Composable
fun SearchPillField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    modifier: Modifier = Modifier,
    height: Dp = 48.dp,
    focusRequester: FocusRequester? = null,
) {
    IxnetraPillTextField(
        value = value,
        onValueChange = onValueChange,
        placeholder = placeholder,
        modifier = modifier.heightIn(min = height).then(focusRequester?.let { Modifier.focusRequester(it) } ?: Modifier),
    )
}
