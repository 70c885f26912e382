package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Respuesta del login. Todos los campos tienen valor por defecto, así que
 * cualquiera puede faltar en el JSON.
 */
@Serializable
data class LoginRes(
    val success: Boolean = false,
    val accessToken: String? = null,
    val user: User? = null,
    val message: String? = null
)
