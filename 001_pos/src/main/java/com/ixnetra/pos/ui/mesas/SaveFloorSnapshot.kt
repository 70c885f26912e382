/*
 * Saves a floor snapshot keyed by the session's venue id.
 */
package com.ixnetra.pos.ui.mesas

import com.ixnetra.pos.core.sync.CachedFloor
import com.ixnetra.pos.core.sync.FloorCache
import com.ixnetra.pos.ui.checkout.PaymentSession

/**
 * Exceptions thrown by save come back as a failed Result rather than propagating.
 */
suspend fun saveFloorSnapshot(floorCache: FloorCache, session: PaymentSession, snap: CachedFloor): Result<Unit> = runCatching { floorCache.save(session.venue.id, snap) }
