package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Usuario del login por email; `venues` son las sucursales a las que tiene acceso
 * (varias → se muestra el selector "Elige una sucursal").
 */
@Serializable
data class User(
    val id: String? = null,
    val firstName: String? = null,
    val lastName: String? = null,
    val venues: List<Venue> = emptyList(),
)
