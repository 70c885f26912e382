package com.ixnetra.pos.core.api

/**
 * Resultado de una llamada HTTP.
 *
 * - [Ok]: [value] decodificado de la respuesta.
 * - [HttpError]: [code] HTTP y [body] de la respuesta.
 * - [NetworkError]: fallo de red con su [message].
 */
sealed class ApiResult<out T> {
    /**
     * Ok is the only subclass that carries the decoded value.
     */
    data class Ok<T>(val value: T) : ApiResult<T>()
    /**
     * Typed as ApiResult<Nothing>, so with `out T` it fits any ApiResult<T>.
     */
    data class HttpError(val code: Int, val body: String) : ApiResult<Nothing>()
    data class NetworkError(val message: String) : ApiResult<Nothing>()
}
