package com.ixnetra.pos.core.printing

/**
 * Comanda de un envío a cocina que aún no se logró imprimir: guarda qué hay que
 * reintentar (impresoras fallidas, comandas ya armadas por estación y el nº de orden).
 */
data class PendingComanda(
    val id: String,
    val orderNumber: String?,
    val failedTargets: List<TargetSend>,
    val comandaByStation: Map<String?, ComandaData>,
    val recordedAtMs: Long,
)
