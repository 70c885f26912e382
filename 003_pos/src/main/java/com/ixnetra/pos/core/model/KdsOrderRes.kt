package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/* === Respuestas pedidos KDS === */
@Serializable
data class KdsOrderRes(
    val success: Boolean = true,
    val data: KdsOrderDto? = null
)
