/*
 * Fetches one page of the reel feed with a JSON POST and builds a ReelsFeedPage from the reply.
 * Entries that do not parse are skipped.
 */
package ru.talravia.core.network

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn
import org.json.JSONObject

internal suspend fun BackendReelsApi.getFeedBody(
    pageIndex: Int,
    limit: Int,
    userId: String?,
): Result<ReelsFeedPage> = runCatching {
    // A negative page index becomes 0, and limit is clamped to 1..50, so a limit of 0 is sent as 1
    // and 120 is sent as 50.
    val body = JSONObject()
        .put("pageIndex", pageIndex.coerceAtLeast(0))
        .put("limit", limit.coerceIn(1, 50))
    // userID is sent only when it is non-blank after trimming.
    userId?.trim()?.takeIf { it.isNotEmpty() }?.let { body.put("userID", it) }

    val request = Request.Builder()
        .url("${endpoints.apiBaseUrl}/api/reels/feed")
        .post(body.toString().toRequestBody(jsonMediaType))
        .addHeader("Content-Type", "application/json")
        .build()

    client.newCall(request).execute().use { response ->
        if (!response.isSuccessful) {
            throw IllegalStateException("HTTP ${response.code}")
        }
        val payload = JSONObject(response.body?.string().orEmpty().ifBlank { "{}" })
        val reels = payload.optJSONArray("reels")
        val parsed = mutableListOf<ReelFeedItem>()
        if (reels != null) {
            for (index in 0 until reels.length()) {
                // Entries that are not objects, or that toReelFeedItem maps to null, are dropped
                // instead of failing the whole page.
                val json = reels.optJSONObject(index) ?: continue
                parsed += json.toReelFeedItem() ?: continue
            }
        }
        // A missing pageIndex falls back to the clamped request index. A missing isLastPageEmpty
        // is true only when no reel survived parsing.
        ReelsFeedPage(
            reels = parsed,
            pageIndex = payload.optInt("pageIndex", pageIndex.coerceAtLeast(0)),
            isLastPageEmpty = payload.optBoolean("isLastPageEmpty", parsed.isEmpty()),
        )
    }
}
