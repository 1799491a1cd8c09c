/*
 * Keeps one WebSocket open to a stream's realtime endpoint and turns each JSON message into a
 * LiveRealtimeEvent passed to onEvent. connect opens the socket. When the current socket fails or
 * closes, the event is posted to the main thread and connect runs again 2 seconds later, unless
 * disconnect was called. Text and binary frames both go through handleText on OkHttp's listener
 * thread, so onEvent is not invoked on the main thread.
 */
package ru.talravia.app

import android.os.Handler
import android.os.Looper
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import org.json.JSONObject
import ru.talravia.core.network.LiveComment
import ru.talravia.core.network.NetworkFactory

class LiveRealtimeClient(
    baseUrl: String,
    private val streamId: String,
    enableLogs: Boolean
) {
    /**
     * Null when baseUrl cannot be parsed, and then connect never opens a socket.
     */
    private val wsUrl = baseUrl.toHttpUrlOrNull()
        ?.newBuilder()
        ?.addQueryParameter("streamID", streamId)
        ?.build()
    private val client: OkHttpClient = NetworkFactory.createHttpClient(enableLogs)
    private val mainHandler = Handler(Looper.getMainLooper())
    private var webSocket: WebSocket? = null
    private var closedManually = false

    var onEvent: ((LiveRealtimeEvent) -> Unit)? = null

    fun connect() {
        // Returns while a socket exists, so repeated calls never open a second one.
        if (wsUrl == null || webSocket != null) return
        closedManually = false
        val request = Request.Builder().url(wsUrl).build()
        webSocket = client.newWebSocket(request, object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) {
                handleText(text)
            }

            override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
                handleText(bytes.utf8())
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                mainHandler.post {
                    // The identity check ignores callbacks from a socket that disconnect has
                    // already cleared.
                    if (webSocket === this@LiveRealtimeClient.webSocket) scheduleReconnect()
                }
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                mainHandler.post {
                    if (webSocket === this@LiveRealtimeClient.webSocket) scheduleReconnect()
                }
            }
        })
    }

    fun disconnect() {
        closedManually = true
        // Drops a pending delayed reconnect so it cannot reopen the socket after a manual close.
        mainHandler.removeCallbacksAndMessages(null)
        webSocket?.close(1000, "closed")
        webSocket = null
    }

    private fun scheduleReconnect() {
        if (closedManually) return
        // Clearing the reference lets the guard in connect pass when the delayed call runs.
        webSocket = null
        mainHandler.postDelayed({ connect() }, 2000)
    }

    private fun handleText(rawText: String) {
        // Messages that are not valid JSON objects are silently dropped.
        val root = runCatching { JSONObject(rawText) }.getOrNull() ?: return
        // Falls back to "event" when "type" is blank, so {"event":" Ended "} yields "ended".
        val type = root.optString("type").trim().lowercase()
            .ifBlank { root.optString("event").trim().lowercase() }
        when {
            type == "ended" || type == "live_ended" -> {
                onEvent?.invoke(LiveRealtimeEvent.Ended)
            }

            // A viewersCount key alone selects this branch, so {"viewersCount":"12"} gives
            // Viewers(12), while an unparsable value gives 0.
            type == "viewers" || root.has("viewersCount") -> {
                val count = when (val value = root.opt("viewersCount")) {
                    is Number -> value.toInt()
                    is String -> value.toIntOrNull() ?: 0
                    else -> 0
                }
                onEvent?.invoke(LiveRealtimeEvent.Viewers(count))
            }

            type == "comment" -> {
                val comment = root.optJSONObject("comment") ?: return
                val id = comment.optString("id").trim()
                val streamID = comment.optString("streamID").trim()
                val userID = comment.optString("userID").trim()
                // A comment lacking any of the three ids produces no event.
                if (id.isEmpty() || streamID.isEmpty() || userID.isEmpty()) return
                val created = when (val value = comment.opt("created")) {
                    is Number -> value.toLong()
                    is String -> value.toLongOrNull() ?: 0L
                    else -> 0L
                }
                // created accepts a number or a numeric string, and negatives are clamped to 0.
                // The avatar is tried from three keys in order and is null when all are empty.
                onEvent?.invoke(
                    LiveRealtimeEvent.Comment(
                        comment = LiveComment(
                            id,
                            streamID,
                            userID,
                            comment.optString("username").trim().ifBlank { "пользователь" },
                            comment.optString("text").trim(),
                            created.coerceAtLeast(0L),
                            comment.optString("c_avatarURL").trim()
                                .ifEmpty { comment.optString("avatarURL").trim() }
                                .ifEmpty { comment.optString("avatarUrl").trim() }
                                .ifEmpty { null }
                        )
                    )
                )
            }
        }
    }
}
