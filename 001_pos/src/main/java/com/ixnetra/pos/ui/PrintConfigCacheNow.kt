package com.ixnetra.pos.ui

import com.ixnetra.pos.core.util.nowEpochMillis

/** Clock for the print-config cache. */
private object PrintConfigCacheNow : () -> Long {
    /**
     * Reads the epoch-millisecond clock afresh on every call; nothing is cached.
     */
    override fun invoke(): Long = nowEpochMillis()
}
