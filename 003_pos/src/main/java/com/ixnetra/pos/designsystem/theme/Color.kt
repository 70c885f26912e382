package com.ixnetra.pos.designsystem.theme

import androidx.compose.ui.graphics.Color

/**
 * Ixnetra brand color palette - Neutral
 */

// =============================================================================
// PRIMARY COLORS (Neutral Dark)
// =============================================================================
/** Primary brand color light mode - Dark */
val IxnetraPrimaryLight = Color(0xFF1C1C1E)
/** Primary brand color dark mode - Light for contrast */
val IxnetraPrimaryDark = Color(0xFFFFFFFF)
/** On primary color light mode - White text on dark */
val IxnetraOnPrimaryLight = Color(0xFFFFFFFF)
/** On primary color dark mode - Dark text on light */
val IxnetraOnPrimaryDark = Color(0xFF1C1C1E)

// =============================================================================
// SURFACE COLORS (Clean whites/grays)
// =============================================================================
/** Surface color light mode - Pure white */
val SurfaceLight = Color(0xFFFFFFFF)
/** Surface color dark mode - Dark background */
val SurfaceDark = Color(0xFF1C1C1E)
/** Surface variant light - Light gray */
val SurfaceVariantLight = Color(0xFFF2F2F7)
/** Surface variant dark - Dark variant */
val SurfaceVariantDark = Color(0xFF2C2C2E)

// Surface containers - Neutral gray scale
val SurfaceContainerLowLight = Color(0xFFF9F9F9)
/**
 * This uses the same literal as SurfaceVariantLight, so the two stay equal only if both are edited
 * together.
 */
val SurfaceContainerLight = Color(0xFFF2F2F7)
/**
 * This uses the same literal as OutlineVariantLight and InverseSurfaceDark. Light steps darken
 * from Low to High, with red going F9, F2, E5.
 */
val SurfaceContainerHighLight = Color(0xFFE5E5EA)
/**
 * Pure opaque black (alpha FF, RGB zero) sits below SurfaceDark as the darkest step. The light
 * scale here has no matching Lowest step.
 */
val SurfaceContainerLowestDark = Color(0xFF000000)
/**
 * This uses the same literal as SurfaceDark and IxnetraPrimaryLight, but each is its own value.
 * Editing one leaves the others unchanged.
 */
val SurfaceContainerLowDark = Color(0xFF1C1C1E)
/**
 * This uses the same literal as SurfaceVariantDark, so the two stay equal only if both are edited
 * together.
 */
val SurfaceContainerDark = Color(0xFF2C2C2E)
/**
 * This uses the same literal as OutlineDark. Dark steps grow lighter from Lowest to High, with red
 * going 00, 1C, 2C, 3A. That is the reverse of the light scale.
 */
val SurfaceContainerHighDark = Color(0xFF3A3A3C)

// =============================================================================
// MISC COLORS
// =============================================================================
/** Inverse surface light - Dark */
val InverseSurfaceLight = Color(0xFF1C1C1E)
/** Inverse on surface light - White text on dark */
val InverseOnSurfaceLight = Color(0xFFFFFFFF)
/** Inverse surface dark - Light gray */
val InverseSurfaceDark = Color(0xFFE5E5EA)
/** Inverse on surface dark - Dark text on light gray */
val InverseOnSurfaceDark = Color(0xFF1C1C1E)
/** Outline light mode - Subtle border */
val OutlineLight = Color(0xFFD1D1D6)
/** Outline dark mode - Subtle border */
val OutlineDark = Color(0xFF3A3A3C)
/** Outline variant light - Very subtle */
val OutlineVariantLight = Color(0xFFE5E5EA)
/** Outline variant dark - Very subtle */
val OutlineVariantDark = Color(0xFF48484A)
/** On surface light - Dark text */
val OnSurfaceLight = Color(0xFF1C1C1E)
/** On surface dark - Light text */
val OnSurfaceDark = Color(0xFFFFFFFF)
/** On surface variant light - Secondary text */
val OnSurfaceVariantLight = Color(0xFF6C6C70)
/** On surface variant dark - Muted text */
val OnSurfaceVariantDark = Color(0xFF98989D)

// =============================================================================
// SEMANTIC COLORS
// =============================================================================
/** Success green */
val Success = Color(0xFF34C759)
/** Warning orange */
val Warning = Color(0xFFFF9500)
/** Error red */
val Error = Color(0xFFFF3B30)
/** Info blue */
val Info = Color(0xFF007AFF)
/** Discount background */
val DiscountBackground = Color(0xFFD9F2E0)
/** Discount text */
val DiscountText = Color(0xFF008050)

// =============================================================================
// Action Colors
// =============================================================================
/** Blue */
val ActionBlue = Color(0xFF5A8CBF)
/** Green */
val ActionGreen = Color(0xFF66A673)
/** Orange */
val ActionOrange = Color(0xFFD98C5A)
/** Purple */
val ActionPurple = Color(0xFF8C73B3)
/** Red */
val ActionRed = Color(0xFFCC6666)
/** Teal */
val ActionTeal = Color(0xFF5A9999)
/** Pink */
val ActionPink = Color(0xFFCC8099)
/** Yellow */
val ActionYellow = Color(0xFFD9B35A)
/** Gray */
val ActionGray = Color(0xFF80808C)

// =============================================================================
// Class Session Colors
// =============================================================================
/** Light mode class session container - semi-transparent violet */
val ClassSessionContainerLight = Color(0xE67C3AED)
/** Dark mode class session container - semi-transparent light violet */
val ClassSessionContainerDark = Color(0xE6A78BFA)
/** White text on class session */
val ClassSessionContent = Color(0xFFFFFFFF)
/** Class session border */
val ClassSessionBorder = Color(0xFF5B21B6)
