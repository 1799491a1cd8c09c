/*
 * These internal extension functions on BackendReelsApi perform the POST calls for preference,
 * view, report and sync-post. Each one trims and validates its inputs with require, builds a JSON
 * payload, posts it with the shared client and jsonMediaType, and maps the JSON reply to a result
 * value. runCatching turns validation failures, non-2xx statuses and JSON parse errors into
 * Result.failure. The blocking execute() always runs inside withContext(Dispatchers.IO).
 */
package ru.talravia.core.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun BackendReelsApi.setPreferenceRequest(reelId: String, userId: String, preference: String): Result<Boolean> = withContext(Dispatchers.IO) {
    runCatching {
        val cleanReelId = reelId.trim()
        val cleanUserId = userId.trim()
        val cleanPreference = preference.trim()
        // require throws IllegalArgumentException before any request is built, and runCatching
        // converts it into a failure.
        require(cleanReelId.isNotEmpty()) { "Reel ID is empty" }
        require(cleanUserId.isNotEmpty()) { "User ID is empty" }
        require(cleanPreference.isNotEmpty()) { "Preference is empty" }

        val payload = JSONObject()
            .put("userID", cleanUserId)
            .put("preference", cleanPreference)

        val request = Request.Builder()
            .url("${endpoints.apiBaseUrl}/api/reels/$cleanReelId/preference")
            .post(payload.toString().toRequestBody(jsonMediaType))
            .addHeader("Content-Type", "application/json")
            .build()

        // use closes the response even when a non-2xx status throws, and the message then carries
        // the status, for example "HTTP 404".
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IllegalStateException("HTTP ${response.code}")
            // A null or blank body becomes "{}", so the result is false rather than a parse error,
            // while a non-JSON body throws JSONException inside runCatching.
            val raw = response.body?.string().orEmpty().ifBlank { "{}" }
            JSONObject(raw).optBoolean("ok", false)
        }
    }
}

internal suspend fun BackendReelsApi.markViewedRequest(reelId: String, userId: String): Result<Boolean> = withContext(Dispatchers.IO) {
    runCatching {
        val cleanReelId = reelId.trim()
        val cleanUserId = userId.trim()
        require(cleanReelId.isNotEmpty()) { "Reel ID is empty" }
        require(cleanUserId.isNotEmpty()) { "User ID is empty" }

        // The view call sends only the user ID in its payload.
        val payload = JSONObject().put("userID", cleanUserId)
        val request = Request.Builder()
            .url("${endpoints.apiBaseUrl}/api/reels/$cleanReelId/view")
            .post(payload.toString().toRequestBody(jsonMediaType))
            .addHeader("Content-Type", "application/json")
            .build()

        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IllegalStateException("HTTP ${response.code}")
            val raw = response.body?.string().orEmpty().ifBlank { "{}" }
            JSONObject(raw).optBoolean("ok", false)
        }
    }
}

internal suspend fun BackendReelsApi.reportRequest(reelId: String, userId: String, reason: String?): Result<Boolean> = withContext(Dispatchers.IO) {
    runCatching {
        val cleanReelId = reelId.trim()
        val cleanUserId = userId.trim()
        require(cleanReelId.isNotEmpty()) { "Reel ID is empty" }
        require(cleanUserId.isNotEmpty()) { "User ID is empty" }

        val payload = JSONObject().put("userID", cleanUserId)
        // The reason key is added only when the reason is non-blank after trimming, so null or "
        // " leaves it out.
        reason?.trim()?.takeIf { it.isNotEmpty() }?.let { payload.put("reason", it) }
        val request = Request.Builder()
            .url("${endpoints.apiBaseUrl}/api/reels/$cleanReelId/report")
            .post(payload.toString().toRequestBody(jsonMediaType))
            .addHeader("Content-Type", "application/json")
            .build()

        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IllegalStateException("HTTP ${response.code}")
            val raw = response.body?.string().orEmpty().ifBlank { "{}" }
            val json = JSONObject(raw)
            // Both flags must be true, so a reply of {"ok":true} alone yields false.
            json.optBoolean("ok", false) && json.optBoolean("reported", false)
        }
    }
}

internal suspend fun BackendReelsApi.syncReelFromPostRequest(postId: String, renderVideo: Boolean): Result<ReelSyncFromPostResult> = withContext(Dispatchers.IO) {
    runCatching {
        val clean = postId.trim()
        require(clean.isNotEmpty()) { "Post ID is empty" }
        val payload = JSONObject()
            .put("postID", clean)
            .put("renderVideo", renderVideo)
        val request = Request.Builder()
            .url("${endpoints.apiBaseUrl}/api/reels/sync-post")
            .post(payload.toString().toRequestBody(jsonMediaType))
            .addHeader("Content-Type", "application/json")
            .build()
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IllegalStateException("HTTP ${response.code}")
            val raw = response.body?.string().orEmpty().ifBlank { "{}" }
            val json = JSONObject(raw)
            // When ok is false, the message is the reason if present, otherwise the error,
            // otherwise "sync_failed"; for example, {"ok":false,"error":"x"} fails with "x".
            // optString returns "" for missing keys, which is what makes the ifBlank chain work.
            if (!json.optBoolean("ok", false)) {
                val code = json.optString("reason").ifBlank { json.optString("error") }.ifBlank { "sync_failed" }
                throw IllegalStateException(code)
            }
            val rid = json.optString("reelID").trim()
            // A missing or blank reelID fails even when ok is true, so every successful result has
            // a non-empty reelId, which the fallback loop in getReelFeedItemResolved checks.
            require(rid.isNotEmpty()) { "No reelID in sync-post response" }
            ReelSyncFromPostResult(
                postId = clean,
                reelId = rid,
                created = json.optBoolean("created", false),
                renderVideo = json.optBoolean("renderVideo", renderVideo),
            )
        }
    }
}
