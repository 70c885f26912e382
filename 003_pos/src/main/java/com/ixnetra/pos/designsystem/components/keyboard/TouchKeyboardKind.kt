package com.ixnetra.pos.designsystem.components.keyboard

/**
 * The kind of software keyboard to show.
 */
enum class TouchKeyboardKind { NUMERIC, TEXT, EMAIL }
