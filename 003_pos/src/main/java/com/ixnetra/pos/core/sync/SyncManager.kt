package com.ixnetra.pos.core.sync

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.api.IxnetraApi
import com.ixnetra.pos.core.model.CashPayBody
import com.ixnetra.pos.core.model.PendingPayment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Replay de cobros encolados cuando vuelva la red.
 *
 * Estrategia idempotente:
 *  1. Si el pago aún no tiene orderId, primero se crea la orden.
 *     Guardamos orderId para reusarlo en el paso 2.
 *  2. Después se paga la orden.
 *  3. Si el backend devuelve 409, dedupe: borramos del queue.
 *  4. Si 4xx genérico (validación, schema), marcamos status=FAILED para que la
 *     UI alerte y el operador corrija. No reintentamos.
 *  5. Si NetworkError o cualquier otro código, dejamos el pago como PENDING con
 *     retryCount+=1. Pending se reintenta en cada tick del loop.
 *
 * Cada pago sincronizado con éxito se limpia de la cola local.
 */
class SyncManager(
    private val api: IxnetraApi,
    private val store: PendingStore,
    private val tokenProvider: () -> String?,
) {
    /** Snapshot para UI. Compose observa cambios. */
    var pendingCount by mutableStateOf(0)
        private set
    var failedCount by mutableStateOf(0)
        private set
    var syncing by mutableStateOf(false)
        private set

    private val mutex = Mutex()

    suspend fun refreshCount() {
        val all = store.loadAll()
        // Items with any other status count in neither total.
        pendingCount = all.count { it.status == "PENDING" }
        failedCount = all.count { it.status == "FAILED" }
    }

    /** Devuelve todos los encolados (PENDING + FAILED). Para UI de "Pendientes". */
    suspend fun all(): List<PendingPayment> = store.loadAll()

    /** Elimina un pago de la cola — útil para descartar FAILED con error del operador. */
    suspend fun discard(id: String) {
        store.delete(id)
        refreshCount()
    }

    /**
     * Resetea FAILED → PENDING (limpiando el error) para reintentar.
     * Tras esto llama a syncNow.
     */
    suspend fun retryFailed() {
        val failed = store.loadAll().filter { it.status == "FAILED" }
        failed.forEach {
            // retryCount is kept. Only status and errorMessage are reset.
            store.upsert(it.copy(status = "PENDING", errorMessage = null))
        }
        refreshCount()
        syncNow()
    }

    /** Encola un cobro y actualiza los contadores. */
    suspend fun enqueue(payment: PendingPayment) {
        store.upsert(payment)
        refreshCount()
    }

    /**
     * Loop periódico: cada [intervalMs] (default 60s) intenta syncNow si hay pending.
     * El caller decide cuándo arrancar.
     */
    fun startLoop(scope: CoroutineScope, intervalMs: Long = 60_000L) {
        scope.launch {
            refreshCount()
            while (true) {
                delay(intervalMs)
                // pendingCount is the cached value from the last refreshCount. The loop runs until
                // scope is cancelled.
                if (pendingCount > 0) syncNow()
            }
        }
    }

    /**
     * Intenta sincronizar todos los pendientes en serie. Las corridas se
     * serializan con un mutex. Sin token no hace nada.
     */
    suspend fun syncNow() {
        mutex.withLock {
            // Without a token the run returns early and releases the lock, and the counts are not
            // refreshed.
            val token = tokenProvider() ?: return
            val pending = store.loadAll().filter { it.status == "PENDING" }
            if (pending.isEmpty()) {
                refreshCount()
                return
            }
            syncing = true
            try {
                pending.forEach { p ->
                    val ok = syncOne(p, token)
                    // Stopping here leaves later items untouched until the next run. The finally
                    // block still resets syncing and refreshes the counts.
                    if (!ok) {
                        // Si fue error de red o 401, dejar el resto en queue para el próximo tick.
                        return@withLock
                    }
                }
            } finally {
                syncing = false
                refreshCount()
            }
        }
    }

    /**
     * Devuelve true si el item fue procesado (exitoso, dedupe, irrecuperable o
     * reintentable en el próximo tick); false si falló por red o 401 y queremos
     * cortar el replay inmediatamente para esperar el próximo tick.
     */
    private suspend fun syncOne(p: PendingPayment, token: String): Boolean {
        // 1. Si la orden aún no se creó en backend, crearla.
        var orderId: String? = p.orderId
        if (orderId == null) {
            when (val res = api.createOrderRaw(p.venueId, token, p.orderRequestJson)) {
                is ApiResult.Ok -> {
                    orderId = res.value.id
                    // Persist orderId before paying. If the payment then fails, the next run skips
                    // order creation instead of creating a second order.
                    store.upsert(p.copy(orderId = orderId))
                }
                is ApiResult.NetworkError -> {
                    store.upsert(p.copy(retryCount = p.retryCount + 1, errorMessage = res.message))
                    return false
                }
                is ApiResult.HttpError -> {
                    // 401 (token expirado): mantén como pendiente para reintentar tras re-login.
                    if (res.code == 401) return false
                    // 4xx (validación, schema): marca FAILED — el operador tiene que corregir.
                    // Reintentar genera el mismo error y bloquea el resto de la cola.
                    if (res.code in 400..499) {
                        // orderId stays null here, so after retryFailed the order is created again
                        // from orderRequestJson.
                        store.upsert(p.copy(
                            status = "FAILED",
                            errorMessage = "Orden rechazada (${res.code}): ${res.body.take(200)}",
                        ))
                    } else {
                        store.upsert(p.copy(retryCount = p.retryCount + 1, errorMessage = "Server ${res.code}"))
                    }
                    // Returning true lets the rest of the queue continue. Only network errors and
                    // 401 stop the run.
                    return true
                }
            }
        }

        // 2. Pagar en cuanto tengamos orderId.
        val res = api.payOrderCash(
            venueId = p.venueId,
            orderId = orderId,
            token = token,
            body = CashPayBody(
                venueId = p.venueId,
                amount = p.amountCents,
                tip = p.tipCents,
                staffId = p.staffId,
                idempotencyKey = p.id,
            ),
        )
        return when (res) {
            is ApiResult.Ok -> {
                store.delete(p.id)
                true
            }
            is ApiResult.HttpError -> when {
                // idempotencyKey is p.id on every replay, so a 409 is taken as an already
                // registered payment and the item is dropped.
                res.code == 409 -> {
                    // 409: dedupe limpio sin marcar error.
                    store.delete(p.id)
                    true
                }
                // 401 leaves the stored item untouched, retryCount included, so it is sent again
                // unchanged on a later run.
                res.code == 401 -> false
                res.code in 400..499 -> {
                    // Reintentar lo mismo no va a curar nada, así que FAILED y que el operador decida.
                    store.upsert(p.copy(
                        orderId = orderId,
                        status = "FAILED",
                        errorMessage = "Pago rechazado (${res.code}): ${res.body.take(200)}",
                    ))
                    true
                }
                else -> {
                    // p is the snapshot read before the order was created, so orderId has to be
                    // copied in here and in the other upserts, or it would be lost.
                    store.upsert(p.copy(orderId = orderId, retryCount = p.retryCount + 1, errorMessage = "Server ${res.code}"))
                    true
                }
            }
            is ApiResult.NetworkError -> {
                store.upsert(p.copy(orderId = orderId, retryCount = p.retryCount + 1, errorMessage = res.message))
                false
            }
        }
    }
}
