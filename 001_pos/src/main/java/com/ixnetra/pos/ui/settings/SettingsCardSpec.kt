package com.ixnetra.pos.ui.settings

import androidx.compose.runtime.Composable

/** Una tarjeta a pintar: su peso y su composable. */
internal class SettingsCardSpec(val weight: Int, val content: @Composable () -> Unit)
