// A stand-in for the app's backend server, which can't be had: it serves the HTTP JSON API the app's
// core/network code calls, signed uploads with their public URLs, and the live stream socket, all on
// state kept in memory, written from the app's callers. Served by OkHttp's MockWebServer.

package ru.talravia.stubs.backend

import java.net.InetAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

/**
 * A stand-in for the app's backend, in memory: [start] it on a port (0 for a free one) and point
 * the app's backend endpoints at [url]. Users, relations, posts, stories, reels, live streams,
 * events, chats, calls, notifications and uploads live in this process until [close].
 */
class BackendStandIn private constructor(private val server: MockWebServer) : AutoCloseable {
    /** http://127.0.0.1:PORT, without a trailing slash. */
    val url: String = "http://127.0.0.1:${server.port}"

    private val state = State(url)
    private val routes = Routes().apply {
        users(state)
        posts(state)
        stories(state)
        reels(state)
        live(state)
        chats(state)
        calls(state)
        events(state)
        notifications(state)
        on("/api/app/version-policy") { call ->
            val policy = state.versionPolicy ?: throw HttpError(404, "no_version_policy")
            ok(
                "platform" to call.str("platform").ifEmpty { "android" },
                "minSupportedVersion" to policy.minSupportedVersion,
                "latestVersion" to policy.latestVersion,
                "minSupportedBuild" to policy.minSupportedBuild,
                "latestBuild" to policy.latestBuild,
                "forceUpdate" to policy.forceUpdate,
                "updateURL" to policy.updateUrl,
                "title" to policy.title.ifBlank { null },
                "message" to policy.message.ifBlank { null },
            )
        }
        on("/health") { MockResponse().setBody("ok") }
        on("/storage/sign-upload") { call ->
            val path = call.need("path").trimStart('/')
            check(!path.contains(".."), 400, "invalid_path")
            ok(
                "path" to path,
                "uploadURL" to "$url/storage/upload/$path",
                "publicURL" to "$url/storage/object/$path",
                "contentType" to call.str("contentType").ifEmpty { "application/octet-stream" },
            )
        }
    }

    /** The version policy answered to the app; null (the default) answers 404, so no update prompt. */
    var versionPolicy: VersionPolicy?
        get() = synchronized(state) { state.versionPolicy }
        set(value) = synchronized(state) { state.versionPolicy = value }

    /** How long an answer of the relation state waits after it is read, as a slow network would hold it; 0 by default. */
    var relationStateDelayMs: Long
        get() = synchronized(state) { state.relationStateDelayMs }
        set(value) = synchronized(state) { state.relationStateDelayMs = value }

    /** Everything reported so far (users, reels, live streams, channels). */
    val reports: List<Report> get() = synchronized(state) { state.reports.toList() }

    /** Creates a user as sign-up does, for seeding. */
    fun createUser(userId: String, username: String, email: String = "", name: String = "") = synchronized(state) {
        state.users[userId] = User(userId, username.trim().lowercase(), email.trim().lowercase()).also { it.name = name }
    }

    /** Bans (or lifts the ban on) an account: the app's ban check then answers it as banned. */
    fun setBanned(userId: String, banned: Boolean = true) = synchronized(state) {
        state.needUser(userId).isBanned = banned
    }

    private val held = HashMap<String, CountDownLatch>()

    /** Requests to these paths get no answer until [release], as from a server slow to answer them. */
    fun hold(vararg paths: String) = synchronized(held) { paths.forEach { held.getOrPut(it) { CountDownLatch(1) } } }

    private val refused = HashSet<String>()

    /** Requests to these paths are refused until [release], as by a server that is down. */
    fun refuse(vararg paths: String) = synchronized(held) { refused += paths }

    /** Answers the held requests and holds or refuses no path any more. */
    fun release() = synchronized(held) {
        held.values.forEach { it.countDown() }
        held.clear()
        refused.clear()
    }

    override fun close() = server.shutdown()

    private val dispatcher = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest): MockResponse {
            // MockWebServer queues every request for takeRequest; drained so a long run keeps no bodies.
            while (server.takeRequest(0, TimeUnit.MILLISECONDS) != null) Unit
            val segments = request.requestUrl?.pathSegments.orEmpty().filter { it.isNotEmpty() }
            val path = "/" + segments.joinToString("/")
            synchronized(held) { held[path] }?.await(60, TimeUnit.SECONDS)
            if (synchronized(held) { path in refused }) return fail(503, "server_unavailable")
            return synchronized(state) {
                try {
                    when {
                        path == "/live/ws" -> liveSocket(request.requestUrl?.queryParameter("streamID").orEmpty().trim())
                        path.startsWith("/storage/upload/") -> upload(path.removePrefix("/storage/upload/"), request)
                        path.startsWith("/storage/object/") -> download(path.removePrefix("/storage/object/"))
                        else -> {
                            val call = Call(request, path)
                            val handler = routes.find(call) ?: throw HttpError(404, "not_found")
                            handler(call)
                        }
                    }
                } catch (error: HttpError) {
                    fail(error.code, error.error, error.reason)
                } catch (error: Exception) {
                    fail(500, error.message ?: error.javaClass.simpleName)
                }
            }
        }
    }

    private fun upload(path: String, request: RecordedRequest): MockResponse {
        check(request.method.equals("PUT", true) || request.method.equals("POST", true), 405, "method_not_allowed")
        val type = request.getHeader("Content-Type")?.substringBefore(';')?.trim().orEmpty()
            .ifEmpty { "application/octet-stream" }
        state.storage[path] = type to request.body.readByteArray()
        return ok("path" to path, "publicURL" to "$url/storage/object/$path")
    }

    private fun download(path: String): MockResponse {
        val (type, bytes) = state.storage[path] ?: throw HttpError(404, "object_not_found")
        return MockResponse().setHeader("Content-Type", type).setBody(Buffer().write(bytes))
    }

    /** The live socket: joins [streamId]'s listeners and gets its current viewer count at once. */
    private fun liveSocket(streamId: String): MockResponse = MockResponse().withWebSocketUpgrade(
        object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                synchronized(state) {
                    state.sockets.getOrPut(streamId) { mutableListOf() } += webSocket
                    val stream = state.streams[streamId]
                    val event = if (stream != null && !stream.isActive) {
                        obj("type" to "ended", "streamID" to streamId)
                    } else {
                        obj("type" to "viewers", "streamID" to streamId, "viewersCount" to (stream?.viewers?.size ?: 0))
                    }
                    webSocket.send(event.toString())
                }
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                webSocket.close(1000, null)
                forget(webSocket)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = forget(webSocket)

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = forget(webSocket)

            private fun forget(webSocket: WebSocket) {
                synchronized(state) { state.sockets[streamId]?.remove(webSocket) }
            }
        },
    )

    companion object {
        /** Starts the stand-in on 127.0.0.1:[port]; 0 picks a free port. */
        @JvmStatic
        @JvmOverloads
        fun start(port: Int = 0): BackendStandIn {
            val server = MockWebServer()
            server.start(InetAddress.getByName("127.0.0.1"), port)
            return BackendStandIn(server).also { server.dispatcher = it.dispatcher }
        }

        /** Runs the stand-in on the port given as the first argument (default 8080) until killed. */
        @JvmStatic
        fun main(args: Array<String>) {
            val standIn = start(args.firstOrNull()?.toIntOrNull() ?: 8080)
            Runtime.getRuntime().addShutdownHook(Thread { standIn.close() })
            println("Backend stand-in listening on ${standIn.url}")
            CountDownLatch(1).await()
        }
    }
}

/** The route table: exact paths first, then `{}` patterns such as `/api/reels/{}/like`. */
internal class Routes {
    private val exact = HashMap<String, (Call) -> MockResponse>()
    private val patterns = mutableListOf<Pair<Regex, (Call) -> MockResponse>>()

    fun on(vararg paths: String, handler: (Call) -> MockResponse) {
        for (path in paths) {
            if ("{}" in path) {
                patterns += Regex(path.split("{}").joinToString("([^/]+)") { Regex.escape(it) }) to handler
            } else {
                exact[path] = handler
            }
        }
    }

    fun find(call: Call): ((Call) -> MockResponse)? {
        exact[call.path]?.let { return it }
        for ((regex, handler) in patterns) {
            val match = regex.matchEntire(call.path) ?: continue
            call.params = match.groupValues.drop(1)
            return handler
        }
        return null
    }
}
