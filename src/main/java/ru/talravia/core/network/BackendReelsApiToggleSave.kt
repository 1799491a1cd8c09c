/*
 * Sends a save toggle for a reel on the IO dispatcher and reads back whether it is now saved,
 * following the same steps as the like toggle. Blank IDs, non-2xx replies, unparsable bodies and
 * replies lacking "ok": true all yield a failed Result instead of throwing.
 */
package ru.talravia.core.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun BackendReelsApi.toggleSaveRequest(reelId: String, userId: String): Result<ReelSaveState> = withContext(Dispatchers.IO) {
    runCatching {
        val normalizedReelId = reelId.trim()
        val normalizedUserId = userId.trim()
        require(normalizedReelId.isNotEmpty()) { "Reel ID is empty" }
        require(normalizedUserId.isNotEmpty()) { "User ID is empty" }

        // Only the trimmed user ID goes in the body; the reel ID travels in the URL path,
        // unescaped.
        val body = JSONObject().put("userID", normalizedUserId)
        val req = Request.Builder()
            .url("${endpoints.apiBaseUrl}/api/reels/$normalizedReelId/save")
            .post(body.toString().toRequestBody(jsonMediaType))
            .addHeader("Content-Type", "application/json")
            .build()

        client.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) error("HTTP ${resp.code}")
            // A blank body is read as "{}", so the call fails on the missing "ok" flag rather than
            // on a parse error.
            val raw = resp.body?.string().orEmpty().ifBlank { "{}" }
            val json = JSONObject(raw)
            if (!json.optBoolean("ok", false)) error("reel save failed")
            ReelSaveState(
                reelId = json.optString("reelID").ifBlank { normalizedReelId },
                saved = json.optBoolean("saved", false)
            )
        }
    }
}
