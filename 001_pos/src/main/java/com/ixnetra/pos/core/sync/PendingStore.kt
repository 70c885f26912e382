package com.ixnetra.pos.core.sync

import com.ixnetra.pos.core.model.PendingPayment

/**
 * Cola local de cobros pendientes de sincronizar (ver [SyncManager]).
 */
interface PendingStore {
    suspend fun loadAll(): List<PendingPayment>

    /** Inserta o reemplaza por id. */
    suspend fun upsert(payment: PendingPayment)

    suspend fun delete(id: String)
}
