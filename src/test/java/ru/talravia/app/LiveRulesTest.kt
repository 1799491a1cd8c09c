/*
 * Checks the pieces under the live screens in isolation. LiveRealtimeClient is fed raw frames from
 * a MockWebServer socket. The comment senders are run against a real list state, and
 * LiveWatchDisposer is run against a stream with a joined viewer and an engine in its channel.
 * Each test gets its own BackendStandIn and closes it in stop; waitFor polls asynchronous results.
 */
package ru.talravia.app

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import io.agora.rtc2.ChannelMediaOptions
import io.agora.rtc2.IRtcEngineEventHandler
import io.agora.rtc2.RtcEngine
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.talravia.core.network.BackendEndpoints
import ru.talravia.core.network.BackendLiveApi
import ru.talravia.core.network.LiveComment
import ru.talravia.stubs.backend.BackendStandIn

/** The rules the live screens rest on: the socket's event parsing, comment order, cleanup on leave. */
@RunWith(RobolectricTestRunner::class)
class LiveRulesTest {
    /**
     * JUnit makes a new instance per test, so each test starts a fresh server and API client, and
     * stop closes it afterwards.
     */
    private val backend = BackendStandIn.start()
    private val liveApi = BackendLiveApi(BackendEndpoints.fromRaw(backend.url), false)

    @After
    fun stop() = backend.close()

    /**
     * Polls every 20 ms for up to 5 s and throws IllegalStateException with "condition not met"
     * once the deadline passes.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "condition not met" }
            Thread.sleep(20)
        }
    }

    @Test
    fun socketMessagesBecomeEventsAndMalformedOnesAreDropped() {
        val server = MockWebServer()
        // On open the server sends five frames: invalid JSON, a comment with an empty id, a full
        // comment, a viewer count given as a string under another event name, and an end with an
        // empty type.
        server.enqueue(MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                webSocket.send("not json")
                webSocket.send("""{"type":"comment","comment":{"id":"","streamID":"s","userID":"u","text":"lost"}}""")
                webSocket.send("""{"type":"comment","comment":{"id":"c1","streamID":"s","userID":"u","text":" hi ","created":"12","avatarURL":"a"}}""")
                webSocket.send("""{"event":"chat","viewersCount":"7"}""")
                webSocket.send("""{"type":"","event":"LIVE_ENDED"}""")
            }

            // Answers the client's close so the server can shut down without waiting for the socket.
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                webSocket.close(code, null)
            }
        }))
        val events = CopyOnWriteArrayList<LiveRealtimeEvent>()
        val client = LiveRealtimeClient(server.url("/live/ws").toString(), "s", false)
        client.onEvent = { events += it }
        client.connect()
        try {
            // Only three events arrive: the first two frames are dropped. The comment's text is
            // trimmed, created "12" becomes 12L, and the missing username becomes пользователь.
            // The count "7" becomes Viewers(7).
            waitFor { events.size == 3 }
            assertEquals(
                listOf(
                    LiveRealtimeEvent.Comment(LiveComment("c1", "s", "u", "пользователь", "hi", 12L, "a")),
                    LiveRealtimeEvent.Viewers(7),
                    LiveRealtimeEvent.Ended,
                ),
                events.toList(),
            )
        } finally {
            // Disconnecting before shutdown lets the onClosing reply above complete the close.
            client.disconnect()
            server.shutdown()
        }
    }

    @Test
    fun sentCommentsKeepTheListInTimeOrder() = runBlocking {
        backend.createUser("host", "host")
        val stream = liveApi.startLive("host", "host", "t", false).getOrThrow().stream!!
        val early = LiveComment("a", stream.id, "x", "x", "early", 1L)
        // Times of 1 and Long.MAX_VALUE / 2 put any comment sent now between the two.
        val late = LiveComment("z", stream.id, "x", "x", "late", Long.MAX_VALUE / 2)
        val comments = mutableStateOf(listOf(early, late))
        sendHostComment(liveApi, stream, "host", "now", comments, ApplicationProvider.getApplicationContext())
        // The host's comment is inserted by time between the two rather than appended at the end.
        assertEquals(listOf("early", "now", "late"), comments.value.map { it.text })
        // The watch sender also keeps time order, placing "again" after "now" and before "late".
        sendWatchComment(liveApi, stream, "host", "again", mutableStateOf("host"), comments, ApplicationProvider.getApplicationContext())
        assertEquals(listOf("early", "now", "again", "late"), comments.value.map { it.text })
    }

    @Test
    fun leavingTheWatchScreenLeavesThePresenceAndTheChannelOnce() = runBlocking {
        backend.createUser("host", "host")
        backend.createUser("fan", "fan")
        val stream = liveApi.startLive("host", "host", "t", false).getOrThrow().stream!!
        liveApi.joinViewer(stream.id, "fan").getOrThrow()
        val engine = RtcEngine.create(ApplicationProvider.getApplicationContext(), "app", object : IRtcEngineEventHandler() {})
        // The engine joins as uid 7 and the remote uid starts at 42, so the reset to 0 below is
        // visible.
        engine.joinChannel("token", stream.channelId, 7, ChannelMediaOptions())
        val engineState = mutableStateOf<RtcEngine?>(engine)
        val didCleanup = mutableStateOf(false)
        val remoteUid = mutableIntStateOf(42)
        // The true flag marks a joined presence and didCleanup starts false, so this dispose must
        // leave the presence, release the engine and clear the remote uid.
        val disposer = LiveWatchDisposer(
            "fan", CoroutineScope(Dispatchers.IO), mutableStateOf(stream), mutableStateOf(true), liveApi,
            didCleanup, engineState, remoteUid,
        )
        disposer.dispose()
        // The leave runs on the IO scope, so the count is polled until it drops to 0.
        waitFor { runBlocking { liveApi.getStream(stream.id).getOrThrow()!!.viewersCount } == 0 }
        assertTrue(didCleanup.value)
        assertNull(engineState.value)
        // A null channel id shows the engine itself left the channel, not only that the state was
        // cleared.
        assertNull(engine.channelId)
        assertEquals(0, remoteUid.intValue)
        // A second dispose (the end already cleaned up) touches nothing; without a joined presence no leave is sent.
        liveApi.joinViewer(stream.id, "fan").getOrThrow()
        LiveWatchDisposer(
            "fan", CoroutineScope(Dispatchers.IO), mutableStateOf(stream), mutableStateOf(false), liveApi,
            didCleanup, engineState, remoteUid,
        ).dispose()
        // The pause gives the IO scope time to send a leave if one had been launched; the count of
        // 1 shows none was.
        Thread.sleep(200)
        assertEquals(1, liveApi.getStream(stream.id).getOrThrow()!!.viewersCount)
    }
}
