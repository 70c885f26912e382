package com.ixnetra.pos.designsystem.theme

import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.platform.Font

/** Familia Geist. */
val geistFontFamily = FontFamily(
    Font("fonts/Geist-Regular.ttf", FontWeight.Normal),
    Font("fonts/Geist-Medium.ttf", FontWeight.Medium),
    Font("fonts/Geist-SemiBold.ttf", FontWeight.SemiBold),
    Font("fonts/Geist-Bold.ttf", FontWeight.Bold),
    Font("fonts/Geist-ExtraBold.ttf", FontWeight.ExtraBold),
)

/** Familia Geist Mono. */
val GeistMonoFontFamily = FontFamily(
    Font("fonts/GeistMono-Regular.ttf", FontWeight.Normal),
    Font("fonts/GeistMono-Medium.ttf", FontWeight.Medium),
)
