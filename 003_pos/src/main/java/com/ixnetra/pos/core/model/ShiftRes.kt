package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Wrapper para la respuesta `{ success, shift }`.
 * Backend también puede devolver `{ success, data }`;
 * el deserializador acepta ambos campos.
 */
@Serializable
data class ShiftRes(
    val success: Boolean = true,
    val shift: ShiftData? = null,
    val data: ShiftData? = null,
    val message: String? = null,
) {
    /**
     * If both fields arrive, shift wins over data; null when the backend sends neither.
     */
    val value: ShiftData?
        get() = shift ?: data
}
