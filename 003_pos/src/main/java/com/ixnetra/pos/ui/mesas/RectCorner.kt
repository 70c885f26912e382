/*
 * Names the four corners of a rectangle, one constant each.
 */
package com.ixnetra.pos.ui.mesas

enum class RectCorner { TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT }
