package com.ixnetra.pos.core.sync

/**
 * Avisos en vivo de cambios de mesa del venue (socket.io).
 */
interface LiveTableUpdates {
    fun connect(socketUrl: String, venueId: String, token: String, onTableChange: () -> Unit)

    fun disconnect()
}
