package com.ixnetra.pos.core.printing

import com.ixnetra.pos.core.model.newIdempotencyId
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Estado en memoria de comandas que fallaron el envío a su impresora destino o el fallback.
 *
 * [StateFlow]: un observador que se suscriba tarde ve los fallos pendientes sin replay manual.
 * No persiste: se pierde al matar el proceso.
 *
 * [MAX_PENDING]: tope de entradas guardadas; al superarlo se descartan las más antiguas.
 */
class ComandaPrintCenter(
    private val dispatcher: ComandaDispatcher,
    private val nowMs: () -> Long,
) {
    private val _pending = MutableStateFlow<List<PendingComanda>>(emptyList())
    val pending: StateFlow<List<PendingComanda>> = _pending.asStateFlow()

    /** Indica si hay al menos una comanda pendiente. */
    val hasPending: Boolean get() = _pending.value.isNotEmpty()

    fun record(orderNumber: String?, outcome: ComandaPrintOutcome) {
        val failedRouted = outcome.perTarget.filter { it.status is SendStatus.SendFailed }
        val failedWithUnprinted = if (outcome.unprintedLines.isEmpty()) {
            failedRouted
        } else {
            // Líneas sin impresora asignada y sin fallback configurado: se registran como un
            // target virtual fallido.
            failedRouted + TargetSend(
                null,
                "SIN ESTACIÓN",
                null,
                0,
                SendStatus.SendFailed("Sin impresora de respaldo configurada"),
                null,
            )
        }
        // No failed targets and no unprinted lines means nothing is recorded.
        if (failedWithUnprinted.isEmpty()) return

        // Each call gets a fresh id, so recording the same order twice yields two separate
        // entries.
        val entry = PendingComanda(
            id = newIdempotencyId(),
            orderNumber = orderNumber,
            failedTargets = failedWithUnprinted,
            comandaByStation = outcome.comandaByStation,
            recordedAtMs = nowMs(),
        )
        // Discard-oldest: la lista entrante nunca pasa MAX_PENDING elementos (este mismo
        // método se encarga de eso), así que basta con tomar los primeros MAX_PENDING después
        // de prependear la nueva entrada.
        _pending.update { current -> (listOf(entry) + current).take(MAX_PENDING) }
    }

    /**
     * Envía sólo a los targets fallidos de la entrada [id]. Si todos pasan, la entrada se
     * remueve del Flow; si alguno sigue fallido, se actualiza [PendingComanda.failedTargets]
     * con el resultado del reintento.
     * No-op si la entrada ya no existe.
     */
    suspend fun retry(id: String) {
        // This reads a snapshot before the suspending dispatch; the entry may be dismissed or
        // evicted while the retry is in flight.
        val entry = _pending.value.firstOrNull { it.id == id } ?: return
        val retryResult = dispatcher.retry(
            failed = entry.failedTargets.filter { it.status is SendStatus.SendFailed },
            comandaByStation = entry.comandaByStation,
        )
        val stillFailed = retryResult.perTarget.filter { it.status is SendStatus.SendFailed }
        // The update works on the current list, not the snapshot, so an entry removed during the
        // retry stays gone and is never re-added.
        _pending.update { current ->
            if (stillFailed.isEmpty()) {
                current.filterNot { it.id == id }
            } else {
                current.map { if (it.id == id) it.copy(failedTargets = stillFailed) else it }
            }
        }
    }

    /**
     * An unknown id leaves the list unchanged.
     */
    fun dismiss(id: String) {
        _pending.update { current -> current.filterNot { it.id == id } }
    }

    fun clearAll() {
        _pending.value = emptyList()
    }

    companion object {
        /**
         * For example, the 11th recorded failure drops the oldest entry, keeping the 10 newest
         * first.
         */
        const val MAX_PENDING = 10
    }
}
