package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/* === Requests === */
@Serializable
data class LoginReq(
    val email: String,
    val password: String,
    val rememberMe: Boolean = true
)
