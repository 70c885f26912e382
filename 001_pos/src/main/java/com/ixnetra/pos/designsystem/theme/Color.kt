package com.ixnetra.pos.designsystem.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance

val IxnetraPrimaryLight = Color(0xFF17171A)
val IxnetraPrimaryDark = Color(0xFFF2F2F5)
val IxnetraOnPrimaryLight = Color(0xFFFFFFFF)
/**
 * This reuses the light-theme primary, so changing IxnetraPrimaryLight also changes the text color
 * on the dark-theme primary.
 */
val IxnetraOnPrimaryDark = IxnetraPrimaryLight

val SurfaceLight = Color(0xFFFFFFFF)
val SurfaceDark = Color(0xFF0E0E10)
val SurfaceVariantLight = Color(0xFFF7F7F8)
val SurfaceVariantDark = Color(0xFF242428)

val SurfaceContainerLowLight = Color(0xFFF7F7F8)
val SurfaceContainerLight = Color(0xFFF7F7F8)
val SurfaceContainerHighLight = Color(0xFFD1D1D6)
val SurfaceContainerLowestDark = Color(0xFF0E0E10)
val SurfaceContainerLowDark = Color(0xFF1A1A1D)
val SurfaceContainerDark = Color(0xFF242428)
val SurfaceContainerHighDark = Color(0xFF3D3D44)

/**
 * The inverse colors repeat other tokens as separate literals, so editing one does not update the
 * other. For example, InverseSurfaceLight equals OnSurfaceLight, and InverseOnSurfaceLight equals
 * SurfaceLight.
 */
val InverseSurfaceLight = Color(0xFF17171A)
val InverseOnSurfaceLight = Color(0xFFFFFFFF)
val InverseSurfaceDark = Color(0xFFF2F2F5)
val InverseOnSurfaceDark = Color(0xFF17171A)

val OutlineLight = Color(0xFFD1D1D6)
val OutlineDark = Color(0xFF3D3D44)
val OutlineVariantLight = Color(0xFFE8E8EA)
val OutlineVariantDark = Color(0xFF2E2E33)

// Text hierarchy.
val OnSurfaceLight = Color(0xFF17171A)
val OnSurfaceDark = Color(0xFFF2F2F5)
val OnSurfaceVariantLight = Color(0xFF63636B)
val OnSurfaceVariantDark = Color(0xFFABABB4)

val DiscountBackground = Color(0xFFD9F2E0)
val DiscountText = Color(0xFF008050)
/** Success green */
val success = Color(0xFF34C759)
/** Warning orange */
val warning = Color(0xFFFF9500)

// Paleta de tiles; tileColorFor elige una por el hash de la clave.
val tileGreen = Color(0xFF00875A)
val tileBlue = Color(0xFF2563EB) // blue 600
val tileTeal = Color(0xFF0F766E)
val tilePurple = Color(0xFF7C3AED)
val tileIndigo = Color(0xFF4F46E5)
val tileOrange = Color(0xFFC2410C)
val tilePink = Color(0xFFDB2777)
val tileStone = Color(0xFF57534E)

/**
 * Order and size are part of each key's color. tileColorFor takes hashCode().mod(size), so adding,
 * removing or reordering entries recolors keys that already exist. For example, a hash of -3 gives
 * (-3).mod(8) = 5, which is tileOrange.
 */
val TilePalette = listOf(
    tileGreen,
    tileBlue,
    tileTeal,
    tilePurple,
    tileIndigo,
    tileOrange,
    tilePink,
    tileStone,
)

// Índice no negativo aunque el hash sea negativo.
fun tileColorFor(key: String): Color = TilePalette[key.hashCode().mod(TilePalette.size)]

// ── Tokens semánticos del Nitido Light.
val nitidoLight = NitidoColors(
    Color(0xFF00A862), Color(0xFF00875A), Color(0xFFE3F7EE), Color(0xFF007645), Color(0xFF0D0D10),
    Color(0xFF1F9D55), Color(0xFFE3F7EC), Color(0xFF166E3B),
    Color(0xFFB45D00), Color(0xFFFFF1DE), Color(0xFF994F00),
    Color(0xFFD93025), Color(0xFFFDEAE8), Color(0xFFB8291F),
    Color(0xFF2563EB), Color(0xFFE7EEFD), Color(0xFF1F54C8),
)

// ── Tokens semánticos del Nitido Dark.
val nitidoDark = NitidoColors(
    Color(0xFF2BD98A), Color(0xFF4AE39C), Color(0xFF10291D), Color(0xFF2BD98A), Color(0xFF0D0D10),
    Color(0xFF43D477), Color(0xFF12291A), Color(0xFF43D477),
    Color(0xFFFFB340), Color(0xFF2E2213), Color(0xFFFFB340),
    Color(0xFFFF6E62), Color(0xFF301715), Color(0xFFFF6E62),
    Color(0xFF6D9EF8), Color(0xFF16233D), Color(0xFF6D9EF8),
)

/** Color de lienzo: surfaceContainerLowest en tema oscuro, surfaceContainer en claro. */
fun nitidoCanvas(scheme: ColorScheme): Color =
    if (scheme.background.luminance() < 0.5f) scheme.surfaceContainerLowest else scheme.surfaceContainer

/** Color elevado: surfaceContainerLow en tema oscuro, surface en claro. */
fun nitidoElevated(scheme: ColorScheme): Color =
    if (scheme.background.luminance() < 0.5f) scheme.surfaceContainerLow else scheme.surface

/** [nitidoCanvas] de este esquema. */
@JvmName("nitidoCanvasOf")
fun ColorScheme.nitidoCanvas(): Color = nitidoCanvas(this)

/** [nitidoElevated] de este esquema. */
@JvmName("nitidoElevatedOf")
fun ColorScheme.nitidoElevated(): Color = nitidoElevated(this)
