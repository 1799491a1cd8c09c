package ru.talravia.core.network

import kotlin.io.use
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class BackendLiveApi {

    /**
     * Fetches a stream's comments. Every failure, including a non-2xx status, comes back as
     * Result.failure instead of being thrown.
     */
    suspend fun listComments(
        streamId: String,
        limit: Int,
        currentUserId: String? = null
    ): Result<List<LiveComment>> {
        return withContext(Dispatchers.IO) {
            runCatching {
                // The limit is clamped to 1..200, so 0 is sent as 1 and 500 as 200.
                val body = JSONObject()
                    .put("streamID", streamId.trim())
                    .put("limit", limit.coerceIn(1, 200))

                // An id that is blank or only spaces is left out of the body, not sent empty.
                val safeCurrentUserId = currentUserId?.trim()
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
                        // The message holds the status code plus the suffix built from the error
                        // body. The body is read here, before use closes the response.
                        error("HTTP ${response.code}${response.body?.string().toResponseErrorSuffix()}")
                    }

                    // An empty or blank body is parsed as "{}" so JSONObject does not throw on it.
                    val payload = response.body?.string().orEmpty().ifBlank { "{}" }
                    val json = JSONObject(payload)
                    // Comments are returned oldest first by createdAt, whatever order the server
                    // sends.
                    json.optJSONArray("comments")
                        .toLiveComments()
                        .sortedBy { it.createdAt }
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
                // The following list is capped at 100, a lower ceiling than comments.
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
                // Text is trimmed before take(200), so leading and trailing spaces do not count
                // toward the 200 characters.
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
                    // A response with no "comment" object becomes a failure, not a null success.
                    json.optJSONObject("comment").toLiveComment()
                        ?: error("Live comment payload is missing")
                }
            }
        }
    }

    suspend fun report(
        streamId: String,
        reporterUserId: String,
        reason: String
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
                    // A missing "ok" field yields false.
                    json.optBoolean("ok", false)
                }
            }
        }
    }
}
