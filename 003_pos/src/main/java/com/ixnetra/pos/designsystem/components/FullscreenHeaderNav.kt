package com.ixnetra.pos.designsystem.components

/**
 * Which nav glyph to render on the left side of a fullscreen page header.
 *
 * - [CLOSE] — close glyph (✕).
 * - [BACK] — back arrow (←).
 */
enum class FullscreenHeaderNav { CLOSE, BACK }
