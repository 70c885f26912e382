/*
 * Sealed outcome of a send, either Sent or SendFailed with its message.
 */
package com.ixnetra.pos.core.printing

sealed class SendStatus {
    data object Sent : SendStatus()
    data class SendFailed(val message: String) : SendStatus()
}
