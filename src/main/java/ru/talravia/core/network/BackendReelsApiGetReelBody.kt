/*
 * Loads one reel by ID with a GET and returns what is needed to play it: its ID, its author and a
 * playback URL.
 */
package ru.talravia.core.network

import okhttp3.Request
import org.json.JSONObject

internal suspend fun BackendReelsApi.getReelBody(
    reelId: String,
    userId: String?,
): Result<ReelPlayback> = runCatching {
    val id = reelId.trim()
    require(id.isNotEmpty()) { "Reel ID is empty" }

    val base = "${endpoints.apiBaseUrl}/api/reels/$id"
    // The trimmed user ID is added to the query only when the user ID is not blank.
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
        // A reply with no reel object fails the Result. An empty body is parsed as {} and also
        // ends here.
        val reel = payload.optJSONObject("reel") ?: throw IllegalStateException("Invalid reel response")

        // The server's id is used when present, and otherwise the trimmed requested ID. The author
        // and URL lookups each accept both key spellings.
        val resolvedId = reel.optString("id").takeIf { it.isNotBlank() } ?: id
        val resolvedAuthorId = reel.optString("userID").ifBlank { reel.optString("userId") }
        val fallback = reel.optString("videoUrl").ifBlank { reel.optString("videoURL") }
        // An HLS URL is preferred; the plain video URL is used only when none is given.
        val playbackUrl = reel.optString("hlsUrl")
            .ifBlank { reel.optString("hlsURL") }
            .ifBlank { reel.optString("videoHlsURL") }
            .ifBlank { fallback }
        // If there is no HLS or plain URL, or no author under either key, the call fails instead
        // of returning a reel that cannot be played.
        require(playbackUrl.isNotBlank()) { "No playback URL in reel response" }
        require(resolvedAuthorId.isNotBlank()) { "No reel author in response" }

        ReelPlayback(
            id = resolvedId,
            userId = resolvedAuthorId,
            playbackUrl = playbackUrl,
        )
    }
}
