/*
 * Wraps a JSON-over-HTTP backend for live streams: starting, ending and polling broadcasts, viewer
 * presence, comments, reports, followed streams and Agora RTC tokens. Most public suspend calls
 * switch to Dispatchers.IO and wrap the request in runCatching, so network, HTTP and parse errors
 * come back as Result.failure instead of being thrown. Requests are POSTs with a JSON body, except
 * the token fetch, which is a GET with query parameters. A response that is not 2xx becomes an
 * exception whose message holds the status code plus server text from toResponseErrorSuffix.
 * Lenient parsers turn JSON into models, dropping entries without ids and accepting numbers sent
 * as strings.
 */
package ru.talravia.core.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Every URL built in this class is endpoints.apiBaseUrl followed by a fixed path, so the base must
 * not end in a slash that would double up.
 */
class BackendLiveApi(
    internal val endpoints: BackendEndpoints,
    enableLogs: Boolean
) {
    /**
     * Built once per instance from enableLogs and shared by every request; internal, so it is
     * visible within the module.
     */
    internal val client: OkHttpClient = NetworkFactory.createHttpClient(enableLogs)
    /**
     * Media type for every JSON request body sent by this class.
     */
    internal val jsonMediaType = "application/json; charset=utf-8".toMediaType()

    suspend fun startLive(
        hostUserId: String,
        hostUsername: String,
        title: String,
        showOnMap: Boolean,
        latitude: Double? = null,
        longitude: Double? = null
    ): Result<LiveStartResult> = startLiveRequest(hostUserId, hostUsername, title, showOnMap, latitude, longitude)

    /**
     * Switches to Dispatchers.IO before delegating, so the request helper runs off the caller's
     * thread.
     */
    suspend fun endLive(streamId: String, hostUserId: String): Result<Boolean> = withContext(Dispatchers.IO) {
        endLiveRequest(streamId, hostUserId)
    }

    suspend fun heartbeat(streamId: String, hostUserId: String): Result<Boolean> = withContext(Dispatchers.IO) {
        heartbeatRequest(streamId, hostUserId)
    }

    suspend fun getStream(streamId: String, currentUserId: String? = null): Result<LiveStream?> = withContext(Dispatchers.IO) {
        getStreamRequest(streamId, currentUserId)
    }

    suspend fun joinViewer(streamId: String, viewerUserId: String): Result<Boolean> = withContext(Dispatchers.IO) {
        // The path picks join or leave; any failure inside updateViewer, including a non-2xx
        // response, becomes Result.failure.
        runCatching { updateViewer("/live/viewers/join", streamId, viewerUserId) }
    }

    suspend fun leaveViewer(streamId: String, viewerUserId: String): Result<Boolean> = withContext(Dispatchers.IO) {
        runCatching { updateViewer("/live/viewers/leave", streamId, viewerUserId) }
    }

    /** Leaves the viewer presence of [stream]; the same request as [leaveViewer]. */
    suspend fun leaveViewerSession(stream: LiveStream, viewerUserId: String): Result<Boolean> =
        leaveViewer(stream.id, viewerUserId)

    suspend fun requestAgoraToken(
        channelId: String,
        uid: Int,
        role: String
    ): Result<AgoraRtcToken> = withContext(Dispatchers.IO) {
        runCatching {
            // toHttpUrlOrNull gives null for a malformed base URL, which falls through to the
            // error; the builder URL-encodes each query value, and a blank role becomes
            // "publisher".
            val url = "${endpoints.apiBaseUrl}/agora/rtc-token".toHttpUrlOrNull()?.newBuilder()
                ?.addQueryParameter("channel", channelId.trim())
                ?.addQueryParameter("uid", uid.toString())
                ?.addQueryParameter("role", role.trim().ifEmpty { "publisher" })
                ?.build()
                ?: error("Invalid API base URL")
            val request = Request.Builder().url(url).get().build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) error("HTTP ${response.code}${response.body?.string().toResponseErrorSuffix()}")
                // A blank body is parsed as an empty object, so a missing token fails the check
                // below with a clear message rather than a JSON syntax error.
                val raw = response.body?.string().orEmpty().ifBlank { "{}" }
                val json = JSONObject(raw)
                val token = json.optString("token").trim()
                check(token.isNotEmpty()) { "Agora token is empty" }
                AgoraRtcToken(
                    token = token,
                    appId = json.optString("appId").trim().ifEmpty { null },
                    channel = json.optString("channel").trim().ifEmpty { null },
                    uid = when (val rawUid = json.opt("uid")) {
                        is Number -> rawUid.toInt()
                        is String -> rawUid.toIntOrNull()
                        else -> null
                    },
                    role = json.optString("role").trim().ifEmpty { null },
                    expiresAtSec = json.optLongFlexible("expiresAt").takeIf { it > 0L }
                )
            }
        }
    }

    suspend fun listComments(
        streamId: String,
        limit: Int,
        currentUserId: String? = null
    ): Result<List<LiveComment>> {
        return withContext(Dispatchers.IO) {
            runCatching {
                val body = JSONObject()
                    .put("streamID", streamId.trim())
                    .put("limit", limit.coerceIn(1, 200))

                val safeCurrentUserId = currentUserId?.trim()
                // A null or blank user id is left out of the body entirely, not sent as an empty
                // string.
                if (!safeCurrentUserId.isNullOrEmpty()) {
                    body.put("currentUserID", safeCurrentUserId)
                }

                val request = Request.Builder()
                    .url("${endpoints.apiBaseUrl}/live/comments/list")
                    .post(body.toString().toRequestBody(jsonMediaType))
                    .addHeader("Content-Type", "application/json")
                    .build()

                client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) {
                        error("HTTP ${response.code}${response.body?.string().toResponseErrorSuffix()}")
                    }

                    val payload = response.body?.string().orEmpty().ifBlank { "{}" }
                    val json = JSONObject(payload)
                    // A missing array yields an empty list; comments are sorted oldest first, and
                    // one with an unparsable timestamp gets 0 and sorts to the front.
                    json.optJSONArray("comments")
                        .toLiveComments()
                        .sortedBy { it.createdAtMs }
                }
            }
        }
    }

    suspend fun listFollowing(
        currentUserId: String,
        limit: Int
    ): Result<List<LiveStream>> {
        return withContext(Dispatchers.IO) {
            runCatching {
                val body = JSONObject()
                    .put("currentUserID", currentUserId.trim())
                    .put("limit", limit.coerceIn(1, 100))

                val request = Request.Builder()
                    .url("${endpoints.apiBaseUrl}/live/list/following")
                    .post(body.toString().toRequestBody(jsonMediaType))
                    .addHeader("Content-Type", "application/json")
                    .build()

                client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) {
                        error("HTTP ${response.code}${response.body?.string().toResponseErrorSuffix()}")
                    }

                    val payload = response.body?.string().orEmpty().ifBlank { "{}" }
                    val json = JSONObject(payload)
                    json.optJSONArray("streams").toLiveStreams()
                }
            }
        }
    }

    suspend fun sendComment(
        streamId: String,
        userId: String,
        username: String,
        text: String
    ): Result<LiveComment> {
        return withContext(Dispatchers.IO) {
            runCatching {
                val body = JSONObject()
                    .put("streamID", streamId.trim())
                    .put("userID", userId.trim())
                    .put("username", username.trim())
                    .put("text", text.trim().take(200))

                val request = Request.Builder()
                    .url("${endpoints.apiBaseUrl}/live/comments/send")
                    .post(body.toString().toRequestBody(jsonMediaType))
                    .addHeader("Content-Type", "application/json")
                    .build()

                client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) {
                        error("HTTP ${response.code}${response.body?.string().toResponseErrorSuffix()}")
                    }

                    val payload = response.body?.string().orEmpty().ifBlank { "{}" }
                    val json = JSONObject(payload)
                    // A success response without a comment object that carries id, streamID and
                    // userID is turned into a failure.
                    json.optJSONObject("comment").toLiveComment()
                        ?: error("Live comment payload is missing")
                }
            }
        }
    }

    suspend fun report(
        streamId: String,
        reporterUserId: String,
        reason: String = ""
    ): Result<Boolean> {
        return withContext(Dispatchers.IO) {
            runCatching {
                val body = JSONObject()
                    .put("streamID", streamId.trim())
                    .put("reporterUserID", reporterUserId.trim())
                    .put("reason", reason.trim().take(300))

                val request = Request.Builder()
                    .url("${endpoints.apiBaseUrl}/live/report")
                    .post(body.toString().toRequestBody(jsonMediaType))
                    .addHeader("Content-Type", "application/json")
                    .build()

                client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) {
                        error("HTTP ${response.code}${response.body?.string().toResponseErrorSuffix()}")
                    }

                    val payload = response.body?.string().orEmpty().ifBlank { "{}" }
                    val json = JSONObject(payload)
                    // Defaults to false when "ok" is absent, unlike updateViewer, which treats a
                    // missing flag as success.
                    json.optBoolean("ok", false)
                }
            }
        }
    }

    suspend fun getProfileStream(
        hostUserId: String,
        currentUserId: String
    ): Result<LiveStream?> = withContext(Dispatchers.IO) {
        getProfileStreamRequest(hostUserId, currentUserId)
    }

    private fun updateViewer(endpoint: String, streamId: String, viewerUserId: String): Boolean {
        val body = JSONObject()
            .put("streamID", streamId.trim())
            .put("viewerUserID", viewerUserId.trim())
        val request = Request.Builder()
            .url("${endpoints.apiBaseUrl}$endpoint")
            .post(body.toString().toRequestBody(jsonMediaType))
            .addHeader("Content-Type", "application/json")
            .build()
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) error("HTTP ${response.code}${response.body?.string().toResponseErrorSuffix()}")
            val raw = response.body?.string().orEmpty().ifBlank { "{}" }
            // "ok" defaults to true, so a 2xx response with a blank body counts as success.
            return JSONObject(raw).optBoolean("ok", true)
        }
    }

    private fun JSONArray?.toLiveStreams(): List<LiveStream> {
        if (this == null) return emptyList()
        val out = ArrayList<LiveStream>()
        for (i in 0 until length()) {
            // Non-object or incomplete entries are skipped, so the list can be shorter than the
            // array.
            this.optJSONObject(i).toLiveStream()?.let(out::add)
        }
        return out
    }

    private fun JSONArray?.toLiveComments(): List<LiveComment> {
        if (this == null) return emptyList()
        val out = ArrayList<LiveComment>()
        for (i in 0 until length()) {
            optJSONObject(i).toLiveComment()?.let(out::add)
        }
        return out
    }

    internal fun JSONObject?.toLiveStream(): LiveStream? {
        if (this == null) return null
        val id = optString("id").trim()
        val hostUserId = optString("hostUserID").trim()
        // A stream without both an id and a host id is rejected, and the caller drops it.
        if (id.isEmpty() || hostUserId.isEmpty()) return null
        return LiveStream(
            id = id,
            hostUserId = hostUserId,
            hostUsername = optString("hostUsername").trim(),
            title = optString("title").trim(),
            channelId = optString("channelID").trim(),
            surface = optString("surface").trim().ifEmpty { "map" },
            visibility = optString("visibility").trim().ifEmpty { "public" },
            latitude = optDoubleFlexible("latitude"),
            longitude = optDoubleFlexible("longitude"),
            viewersCount = optIntFlexible("viewersCount").coerceAtLeast(0),
            startedAtMs = optLongFlexible("startedAt").coerceAtLeast(0L),
            updatedAtMs = optLongFlexible("updatedAt").coerceAtLeast(0L),
            isActive = optBoolean("isActive", false)
        )
    }

    private fun JSONObject?.toLiveComment(): LiveComment? {
        if (this == null) return null
        val id = optString("id").trim()
        val streamId = optString("streamID").trim()
        val userId = optString("userID").trim()
        // Comments need an id, stream id and user id; a blank username later becomes "user".
        if (id.isEmpty() || streamId.isEmpty() || userId.isEmpty()) return null
        return LiveComment(
            id = id,
            streamId = streamId,
            userId = userId,
            username = optString("username").trim().ifEmpty { "user" },
            text = optString("text").trim(),
            createdAtMs = optLongFlexible("created").coerceAtLeast(0L),
            avatarUrl = optString("c_avatarURL").trim().ifEmpty {
                // The avatar is looked up under three keys in order, c_avatarURL, then avatarURL,
                // then avatarUrl, and is null when all are blank.
                optString("avatarURL").trim().ifEmpty { optString("avatarUrl").trim().takeIf { it.isNotEmpty() } }
            }
        )
    }

    /**
     * Numbers are truncated and numeric strings parsed: 3.9 gives 3, "12" gives 12, and "x" or a
     * missing key gives 0.
     */
    private fun JSONObject.optIntFlexible(key: String): Int = when (val raw = opt(key)) {
        is Number -> raw.toInt()
        is String -> raw.toIntOrNull() ?: 0
        else -> 0
    }

    /**
     * Same rules as optIntFlexible but with a Long result, so millisecond timestamps fit.
     */
    private fun JSONObject.optLongFlexible(key: String): Long = when (val raw = opt(key)) {
        is Number -> raw.toLong()
        is String -> raw.toLongOrNull() ?: 0L
        else -> 0L
    }

    /**
     * A string such as "55.75" is parsed; anything unparsable gives 0.0.
     */
    private fun JSONObject.optDoubleFlexible(key: String): Double = when (val raw = opt(key)) {
        is Number -> raw.toDouble()
        is String -> raw.toDoubleOrNull() ?: 0.0
        else -> 0.0
    }

    /**
     * Builds the text appended to HTTP error messages: a body of {"error":"not found"} gives ":
     * not found", and an empty body gives "".
     */
    internal fun String?.toResponseErrorSuffix(): String {
        val body = this.orEmpty().trim()
        if (body.isEmpty()) return ""
        // A non-JSON body yields a null object here, so the raw text is used below.
        val json = runCatching { JSONObject(body) }.getOrNull()
        // The fields are tried in order, error, then reason, then details, and the first non-blank
        // one wins.
        val serverError =
            json?.optString("error").orEmpty().ifBlank { json?.optString("reason").orEmpty() }
                .ifBlank { json?.optString("details").orEmpty() }
        // With no usable field, the raw body is used, cut to its first 220 characters.
        return ": " + serverError.ifBlank { body.take(220) }
    }
}
