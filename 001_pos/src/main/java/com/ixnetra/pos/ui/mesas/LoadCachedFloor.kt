package com.ixnetra.pos.ui.mesas

import com.ixnetra.pos.core.sync.CachedFloor
import com.ixnetra.pos.core.sync.FloorCache
import com.ixnetra.pos.ui.checkout.PaymentSession

/** Reads the cached floor for the session's venue; null if loading fails. */
suspend fun loadCachedFloor(floorCache: FloorCache, session: PaymentSession): CachedFloor? =
    runCatching { floorCache.load(session.venue.id) }.getOrNull()
