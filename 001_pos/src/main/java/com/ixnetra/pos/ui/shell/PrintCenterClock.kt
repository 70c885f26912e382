/*
 * Supplies the current epoch time in milliseconds as a private clock function.
 */
package com.ixnetra.pos.ui.shell

import com.ixnetra.pos.core.util.nowEpochMillis

private val PrintCenterClock: () -> Long = { nowEpochMillis() }
