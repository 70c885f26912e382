package com.ixnetra.pos.ui

import com.ixnetra.pos.core.util.nowEpochMillis

/** Clock for the comanda print center. */
private object ComandaPrintCenterNow : () -> Long {
    /**
     * Reads the epoch-millisecond clock afresh on every call; nothing is cached.
     */
    override fun invoke(): Long = nowEpochMillis()
}
