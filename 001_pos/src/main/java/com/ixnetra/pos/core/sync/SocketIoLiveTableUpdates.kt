package com.ixnetra.pos.core.sync

import io.socket.client.IO
import io.socket.client.Socket
import org.json.JSONObject

/**
 * [LiveTableUpdates] backed by the `socket.io-client-java` library. The socket is opened with
 * the token in `auth`, joins the `venue` room on connect, and calls `onTableChange` for every
 * `table_status_change` event.
 */
internal class SocketIoLiveTableUpdates : LiveTableUpdates {

    private var socket: Socket? = null

    override fun connect(socketUrl: String, venueId: String, token: String, onTableChange: () -> Unit) {
        runCatching {
            val opts = IO.Options().apply {
                auth = mapOf("token" to token)
                transports = arrayOf("websocket", "polling")
                reconnection = true
            }
            val s = IO.socket(socketUrl, opts)
            socket = s
            s.on(Socket.EVENT_CONNECT) {
                runCatching {
                    // Runs on every connect, including automatic reconnects, so the venue room is
                    // rejoined each time.
                    s.emit("join_room", JSONObject().put("roomType", "venue").put("venueId", venueId))
                }
            }
            s.on("table_status_change") {
                // The event payload is ignored.
                runCatching { onTableChange() }
            }
            s.connect()
        }
        // Failures are swallowed.
    }

    override fun disconnect() {
        runCatching {
            // Listeners are removed first so no onTableChange fires while the socket shuts down.
            socket?.off()
            socket?.disconnect()
            socket = null
        }
    }
}
