/*
 * Publishes a new post's metadata and reports whether the backend created it. The IDs, media URLs
 * and media-type string are normalized and checked inside runCatching, so invalid input returns a
 * failed Result. An optional location object is then added, and the JSON is posted with a blocking
 * call on the IO dispatcher. Success needs an HTTP 2xx status plus both "ok" and "created" set to
 * true in the body.
 */
package ru.talravia.core.network

import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun BackendPostsApi.createPostRequest(
    postId: String,
    userId: String,
    mediaUrls: List<String>,
    mediaTypes: String,
    description: String?,
    miniatureImageUrl: String,
    compressedMiniatureImageUrl: String,
    locationLatitude: Double?,
    locationLongitude: Double?,
    locationName: String?
): Result<Boolean> = withContext(Dispatchers.IO) {
    runCatching {
        val normalizedPostId = postId.trim()
        val normalizedUserId = userId.trim()
        // URLs are trimmed and blanks are dropped, so [" a ", " "] becomes ["a"]. The require
        // below then needs at least one URL to survive.
        val normalizedUrls = mediaUrls.map { it.trim() }.filter { it.isNotEmpty() }
        // Locale.ROOT keeps the lowercasing the same on every device, so a Turkish locale cannot
        // turn "I" into a dotless i.
        val normalizedTypes = mediaTypes.trim().lowercase(Locale.ROOT)
        require(normalizedPostId.isNotEmpty()) { "Post ID is empty" }
        require(normalizedUserId.isNotEmpty()) { "User ID is empty" }
        require(normalizedUrls.isNotEmpty()) { "Post media URLs are empty" }
        require(normalizedTypes.isNotEmpty()) { "Post media types are empty" }

        val payload = JSONObject()
            .put("postID", normalizedPostId)
            .put("userID", normalizedUserId)
            .put("description", description)
            .put("mediaURLs", JSONArray(normalizedUrls))
            .put("mediaTypes", normalizedTypes)
            .put("miniatureImageURL", miniatureImageUrl.trim())
            .put("compressedMiniatureImageURL", compressedMiniatureImageUrl.trim())

        // NaN or infinite coordinates count as absent. A location is attached only when both
        // values are finite, each written as a string, e.g. 55.75 becomes "55.75".
        val lat = locationLatitude?.takeIf { it.isFinite() }
        val lng = locationLongitude?.takeIf { it.isFinite() }
        if (lat != null && lng != null) {
            val location = JSONObject()
                .put("latitude", lat.toString())
                .put("longitude", lng.toString())
            locationName?.trim()?.takeIf { it.isNotEmpty() }?.let { location.put("name", it) }
            payload.put("location", location)
        }

        val request = Request.Builder()
            .url("${endpoints.getApiBaseUrl()}/posts/create")
            .post(payload.toString().toRequestBody(jsonMediaType))
            .addHeader("Content-Type", "application/json")
            .build()

        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                throw IllegalStateException("HTTP ${response.code}")
            }
            val body = response.body?.string().orEmpty().ifBlank { "{}" }
            val root = JSONObject(body)
            // A 2xx response without "created": true still yields success(false).
            root.optBoolean("ok", false) && root.optBoolean("created", false)
        }
    }
}
