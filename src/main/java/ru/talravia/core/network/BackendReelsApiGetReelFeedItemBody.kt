/*
 * Calls the same single-reel endpoint as the playback lookup, but converts the reel object with
 * toReelFeedItem to give a feed-style item.
 */
package ru.talravia.core.network

import okhttp3.Request
import org.json.JSONObject

internal suspend fun BackendReelsApi.getReelFeedItemBody(
    reelId: String,
    userId: String?,
): Result<ReelFeedItem> = runCatching {
    val id = reelId.trim()
    require(id.isNotEmpty()) { "Reel ID is empty" }

    val base = "${endpoints.apiBaseUrl}/api/reels/$id"
    val url = if (userId.isNullOrBlank()) base else "$base?userID=${userId.trim()}"
    val request = Request.Builder()
        .url(url)
        .get()
        .build()

    client.newCall(request).execute().use { response ->
        if (!response.isSuccessful) {
            throw IllegalStateException("HTTP ${response.code}")
        }
        val payload = JSONObject(response.body?.string().orEmpty().ifBlank { "{}" })
        val reel = payload.optJSONObject("reel") ?: throw IllegalStateException("Invalid reel response")
        // A null from toReelFeedItem fails the Result here, whereas the feed page simply skips
        // such entries.
        reel.toReelFeedItem() ?: throw IllegalStateException("Invalid reel payload")
    }
}
