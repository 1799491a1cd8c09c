/*
 * Sends a like toggle for a reel on the IO dispatcher and reads back the resulting like state.
 * Blank IDs, non-2xx replies (as "HTTP <code>"), unparsable bodies and replies without "ok": true
 * all end up as a failed Result through runCatching rather than as a thrown exception.
 */
package ru.talravia.core.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun BackendReelsApi.toggleLikeRequest(reelId: String, userId: String): Result<ReelLikeState> = withContext(Dispatchers.IO) {
    runCatching {
        val normalizedReelId = reelId.trim()
        val normalizedUserId = userId.trim()
        // Checking after trimming rejects whitespace-only IDs before any network call.
        require(normalizedReelId.isNotEmpty()) { "Reel ID is empty" }
        require(normalizedUserId.isNotEmpty()) { "User ID is empty" }

        val body = JSONObject().put("userID", normalizedUserId)
        val req = Request.Builder()
            .url("${endpoints.apiBaseUrl}/api/reels/$normalizedReelId/like")
            .post(body.toString().toRequestBody(jsonMediaType))
            .addHeader("Content-Type", "application/json")
            .build()

        client.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) error("HTTP ${resp.code}")
            // An empty body becomes "{}", so parsing succeeds and the missing "ok" flag then
            // reports the failure.
            val raw = resp.body?.string().orEmpty().ifBlank { "{}" }
            val json = JSONObject(raw)
            if (!json.optBoolean("ok", false)) error("reel like failed")
            // The server's reelID wins, with the trimmed request ID as fallback, and a negative
            // count is raised to zero.
            ReelLikeState(
                reelId = json.optString("reelID").ifBlank { normalizedReelId },
                liked = json.optBoolean("liked", false),
                likesCount = json.optInt("likesCount", 0).coerceAtLeast(0)
            )
        }
    }
}
