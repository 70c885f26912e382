/*
 * Supplies a key selector that returns null for every item.
 */
package com.ixnetra.pos.ui.ventas

@Suppress("NOTHING_TO_INLINE")
internal inline val DefaultKey: (Any?) -> Nothing? get() = { _ -> null }
