package com.ixnetra.pos.core.printing

/**
 * Resultado del dispatch: un [TargetSend] por cada destino tocado, más las líneas que no se
 * pudieron imprimir, si se usó el fallback y si hubo enrutamiento.
 *
 * [comandaByStation] guarda la comanda de cada estación para permitir el re-envío desde
 * [ComandaPrintCenter.retry].
 */
data class ComandaPrintOutcome(
    val perTarget: List<TargetSend>,
    val unprintedLines: List<ComandaLine>,
    val usedFallback: Boolean,
    val routed: Boolean,
    val comandaByStation: Map<String?, ComandaData> = emptyMap(),
)
