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

class BackendLiveApi(
    private val endpoints: BackendEndpoints,
    enableLogs: Boolean
) {
    private val client: OkHttpClient = NetworkFactory.createHttpClient(enableLogs)
    private val jsonMediaType = "application/json; charset=utf-8".toMediaType()

    suspend fun startLive(
        hostUserId: String,
        hostUsername: String,
        title: String,
        showOnMap: Boolean,
        latitude: Double? = null,
        longitude: Double? = null
    ): Result<LiveStartResult> = withContext(Dispatchers.IO) {
        runCatching {
            val body = JSONObject()
                .put("hostUserID", hostUserId.trim())
                .put("hostUsername", hostUsername.trim())
                .put("title", title.trim())
                .put("showOnMap", showOnMap)
                .apply {
                    latitude?.let { put("latitude", it) }
                    longitude?.let { put("longitude", it) }
                }
            val request = Request.Builder()
                .url("${endpoints.apiBaseUrl}/live/start")
                .post(body.toString().toRequestBody(jsonMediaType))
                .addHeader("Content-Type", "application/json")
                .build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    error("HTTP ${response.code}${response.body?.string().toResponseErrorSuffix()}")
                }
                val raw = response.body?.string().orEmpty().ifBlank { "{}" }
                val json = JSONObject(raw)
                val streamId = json.optString("streamID").trim()
                val channelId = json.optString("channelID").trim()
                require(streamId.isNotEmpty() && channelId.isNotEmpty()) { "Invalid /live/start response" }
                LiveStartResult(streamId = streamId, channelId = channelId)
            }
        }
    }

    suspend fun endLive(streamId: String, hostUserId: String): Result<Boolean> = withContext(Dispatchers.IO) {
        runCatching {
            val body = JSONObject()
                .put("streamID", streamId.trim())
                .put("hostUserID", hostUserId.trim())
            val request = Request.Builder()
                .url("${endpoints.apiBaseUrl}/live/end")
                .post(body.toString().toRequestBody(jsonMediaType))
                .addHeader("Content-Type", "application/json")
                .build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) error("HTTP ${response.code}${response.body?.string().toResponseErrorSuffix()}")
                val raw = response.body?.string().orEmpty().ifBlank { "{}" }
                JSONObject(raw).optBoolean("ok", true)
            }
        }
    }

    suspend fun heartbeat(streamId: String, hostUserId: String): Result<Boolean> = withContext(Dispatchers.IO) {
        runCatching {
            val body = JSONObject()
                .put("streamID", streamId.trim())
                .put("hostUserID", hostUserId.trim())
            val request = Request.Builder()
                .url("${endpoints.apiBaseUrl}/live/heartbeat")
                .post(body.toString().toRequestBody(jsonMediaType))
                .addHeader("Content-Type", "application/json")
                .build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) error("HTTP ${response.code}${response.body?.string().toResponseErrorSuffix()}")
                val raw = response.body?.string().orEmpty().ifBlank { "{}" }
                JSONObject(raw).optBoolean("ok", true)
            }
        }
    }

    suspend fun getStream(streamId: String, currentUserId: String? = null): Result<LiveStream?> = withContext(Dispatchers.IO) {
        runCatching {
            val url = "${endpoints.apiBaseUrl}/live/stream".toHttpUrlOrNull()?.newBuilder()
                ?.addQueryParameter("streamID", streamId.trim())
                ?.apply {
                    if (!currentUserId.isNullOrBlank()) addQueryParameter("currentUserID", currentUserId.trim())
                }
                ?.build()
                ?: error("Invalid API base URL")
            val request = Request.Builder().url(url).get().build()
            client.newCall(request).execute().use { response ->
                if (response.code == 404) return@runCatching null
                if (!response.isSuccessful) error("HTTP ${response.code}${response.body?.string().toResponseErrorSuffix()}")
                val raw = response.body?.string().orEmpty().ifBlank { "{}" }
                val json = JSONObject(raw)
                val stream = json.optJSONObject("stream")?.toLiveStream()
                stream
            }
        }
    }

    suspend fun joinViewer(streamId: String, viewerUserId: String): Result<Boolean> = withContext(Dispatchers.IO) {
        runCatching { updateViewer("/live/viewers/join", streamId, viewerUserId) }
    }

    suspend fun leaveViewer(streamId: String, viewerUserId: String): Result<Boolean> = withContext(Dispatchers.IO) {
        runCatching { updateViewer("/live/viewers/leave", streamId, viewerUserId) }
    }

    suspend fun requestAgoraToken(
        channelId: String,
        uid: Int,
        role: String
    ): Result<AgoraRtcToken> = withContext(Dispatchers.IO) {
        runCatching {
            val url = "${endpoints.apiBaseUrl}/agora/rtc-token".toHttpUrlOrNull()?.newBuilder()
                ?.addQueryParameter("channel", channelId.trim())
                ?.addQueryParameter("uid", uid.toString())
                ?.addQueryParameter("role", role.trim().ifEmpty { "publisher" })
                ?.build()
                ?: error("Invalid API base URL")
            val request = Request.Builder().url(url).get().build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) error("HTTP ${response.code}${response.body?.string().toResponseErrorSuffix()}")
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
                    expiresAt = json.optLongFlexible("expiresAt").takeIf { it > 0L }
                )
            }
        }
    }

    suspend fun listComments(
        streamId: String,
        currentUserId: String? = null,
        limit: Int = 80
    ): Result<List<LiveComment>> = withContext(Dispatchers.IO) {
        runCatching {
            val url = "${endpoints.apiBaseUrl}/live/comments".toHttpUrlOrNull()?.newBuilder()
                ?.addQueryParameter("streamID", streamId.trim())
                ?.addQueryParameter("limit", limit.coerceIn(1, 300).toString())
                ?.apply {
                    if (!currentUserId.isNullOrBlank()) addQueryParameter("currentUserID", currentUserId.trim())
                }
                ?.build()
                ?: error("Invalid API base URL")
            val request = Request.Builder().url(url).get().build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) error("HTTP ${response.code}${response.body?.string().toResponseErrorSuffix()}")
                val raw = response.body?.string().orEmpty().ifBlank { "{}" }
                JSONObject(raw).optJSONArray("items").toLiveComments()
            }
        }
    }

    suspend fun sendComment(
        streamId: String,
        userId: String,
        username: String,
        text: String
    ): Result<LiveComment?> = withContext(Dispatchers.IO) {
        runCatching {
            val body = JSONObject()
                .put("streamID", streamId.trim())
                .put("userID", userId.trim())
                .put("username", username.trim())
                .put("text", text.trim())
            val request = Request.Builder()
                .url("${endpoints.apiBaseUrl}/live/comments")
                .post(body.toString().toRequestBody(jsonMediaType))
                .addHeader("Content-Type", "application/json")
                .build()
            client.newCall(request).execute().use { response ->
                if (response.code == 429) return@runCatching null
                if (!response.isSuccessful) error("HTTP ${response.code}${response.body?.string().toResponseErrorSuffix()}")
                val raw = response.body?.string().orEmpty().ifBlank { "{}" }
                JSONObject(raw).optJSONObject("item").toLiveComment()
            }
        }
    }

    suspend fun report(
        streamId: String,
        reporterUserId: String,
        reason: String = ""
    ): Result<Boolean> = withContext(Dispatchers.IO) {
        runCatching {
            val body = JSONObject()
                .put("streamID", streamId.trim())
                .put("reporterUserID", reporterUserId.trim())
                .put("reason", reason.trim())
            val request = Request.Builder()
                .url("${endpoints.apiBaseUrl}/live/report")
                .post(body.toString().toRequestBody(jsonMediaType))
                .addHeader("Content-Type", "application/json")
                .build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) error("HTTP ${response.code}${response.body?.string().toResponseErrorSuffix()}")
                val raw = response.body?.string().orEmpty().ifBlank { "{}" }
                JSONObject(raw).optBoolean("ok", true)
            }
        }
    }

    suspend fun getProfileStream(
        hostUserId: String,
        currentUserId: String
    ): Result<LiveStream?> = withContext(Dispatchers.IO) {
        runCatching {
            val url = "${endpoints.apiBaseUrl}/live/profile".toHttpUrlOrNull()?.newBuilder()
                ?.addQueryParameter("hostUserID", hostUserId.trim())
                ?.addQueryParameter("currentUserID", currentUserId.trim())
                ?.build()
                ?: error("Invalid API base URL")
            val request = Request.Builder().url(url).get().build()
            client.newCall(request).execute().use { response ->
                if (response.code == 404) return@runCatching null
                if (!response.isSuccessful) error("HTTP ${response.code}${response.body?.string().toResponseErrorSuffix()}")
                val raw = response.body?.string().orEmpty().ifBlank { "{}" }
                JSONObject(raw).optJSONObject("stream").toLiveStream()
            }
        }
    }

    suspend fun listFollowing(
        currentUserId: String,
        limit: Int = 30
    ): Result<List<LiveStream>> = withContext(Dispatchers.IO) {
        runCatching {
            val url = "${endpoints.apiBaseUrl}/live/following".toHttpUrlOrNull()?.newBuilder()
                ?.addQueryParameter("currentUserID", currentUserId.trim())
                ?.addQueryParameter("limit", limit.coerceIn(1, 100).toString())
                ?.build()
                ?: error("Invalid API base URL")
            val request = Request.Builder().url(url).get().build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) error("HTTP ${response.code}${response.body?.string().toResponseErrorSuffix()}")
                val raw = response.body?.string().orEmpty().ifBlank { "{}" }
                JSONObject(raw).optJSONArray("items").toLiveStreams()
            }
        }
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
            return JSONObject(raw).optBoolean("ok", true)
        }
    }

    private fun JSONArray?.toLiveStreams(): List<LiveStream> {
        if (this == null) return emptyList()
        val out = ArrayList<LiveStream>()
        for (i in 0 until length()) {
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

    private fun JSONObject?.toLiveStream(): LiveStream? {
        if (this == null) return null
        val id = optString("id").trim()
        val hostUserId = optString("hostUserID").trim()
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
            startedAt = optLongFlexible("startedAt").coerceAtLeast(0L),
            updatedAt = optLongFlexible("updatedAt").coerceAtLeast(0L),
            isActive = optBoolean("isActive", false)
        )
    }

    private fun JSONObject?.toLiveComment(): LiveComment? {
        if (this == null) return null
        val id = optString("id").trim()
        val streamId = optString("streamID").trim()
        val userId = optString("userID").trim()
        if (id.isEmpty() || streamId.isEmpty() || userId.isEmpty()) return null
        return LiveComment(
            id = id,
            streamId = streamId,
            userId = userId,
            username = optString("username").trim().ifEmpty { "user" },
            text = optString("text").trim(),
            createdAt = optLongFlexible("created").coerceAtLeast(0L),
            avatarUrl = optString("c_avatarURL").trim().ifEmpty {
                optString("avatarURL").trim().ifEmpty { optString("avatarUrl").trim().takeIf { it.isNotEmpty() } }
            }
        )
    }

    private fun JSONObject.optIntFlexible(key: String): Int = when (val raw = opt(key)) {
        is Number -> raw.toInt()
        is String -> raw.toIntOrNull() ?: 0
        else -> 0
    }

    private fun JSONObject.optLongFlexible(key: String): Long = when (val raw = opt(key)) {
        is Number -> raw.toLong()
        is String -> raw.toLongOrNull() ?: 0L
        else -> 0L
    }

    private fun JSONObject.optDoubleFlexible(key: String): Double = when (val raw = opt(key)) {
        is Number -> raw.toDouble()
        is String -> raw.toDoubleOrNull() ?: 0.0
        else -> 0.0
    }

    private fun String?.toResponseErrorSuffix(): String {
        val body = this.orEmpty().trim()
        if (body.isEmpty()) return ""
        val json = runCatching { JSONObject(body) }.getOrNull()
        val serverError =
            json?.optString("error").orEmpty().ifBlank { json?.optString("reason").orEmpty() }
                .ifBlank { json?.optString("details").orEmpty() }
        return ": " + serverError.ifBlank { body.take(220) }
    }
}
