package com.ixnetra.pos.ui.mesas

import com.ixnetra.pos.core.sync.CachedFloor
import com.ixnetra.pos.core.sync.FloorCache
import com.ixnetra.pos.ui.checkout.PaymentSession

/** Guarda el plano en caché; los fallos quedan en el Result en lugar de propagarse. */
internal suspend fun saveFloorSnapshot(cache: FloorCache, session: PaymentSession, snap: CachedFloor): Result<Unit> =
    runCatching { cache.save(session.venue.id, snap) }
