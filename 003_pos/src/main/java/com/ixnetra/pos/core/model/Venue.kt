package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Venue (sucursal) a la que tiene acceso la cuenta; llega en [User.venues] del login.
 * `type` es el tipo de negocio (RESTAURANT, BAR, GYM…); sin tipo cuenta como comida.
 * `posTabs` son los ids de tabs que el venue configuró para el POS.
 */
@Serializable
data class Venue(
    val id: String,
    val name: String,
    val type: String? = null,
    val posTabs: List<String> = emptyList(),
)
