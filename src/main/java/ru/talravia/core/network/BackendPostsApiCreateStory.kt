/*
 * Publishes a story's metadata and reports whether the backend created it. The required fields are
 * trimmed and checked inside runCatching, so bad input gives a failed Result rather than an
 * exception. Optional caption, event and location data are added only when present. The JSON is
 * posted with a blocking call on the IO dispatcher, and success needs HTTP 2xx plus both "ok" and
 * "created" true.
 */
package ru.talravia.core.network

import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun BackendPostsApi.createStoryRequest(
    storyId: String,
    userId: String,
    mediaUrl: String,
    thumbnailImageUrl: String,
    type: String,
    privacy: String,
    caption: String?,
    eventId: String?,
    locationLatitude: Double?,
    locationLongitude: Double?,
    locationName: String?
): Result<Boolean> = withContext(Dispatchers.IO) {
    runCatching {
        val normalizedStoryId = storyId.trim()
        val normalizedUserId = userId.trim()
        val normalizedMediaUrl = mediaUrl.trim()
        // A blank thumbnail falls back to the media URL. If the media URL is also empty, the
        // require below fails anyway.
        val normalizedThumbnail = thumbnailImageUrl.trim().ifEmpty { normalizedMediaUrl }
        // The type is lowercased with Locale.ROOT, so "Video" becomes "video" on any device
        // locale.
        val normalizedType = type.trim().lowercase(Locale.ROOT)
        require(normalizedStoryId.isNotEmpty()) { "Story ID is empty" }
        require(normalizedUserId.isNotEmpty()) { "User ID is empty" }
        require(normalizedMediaUrl.isNotEmpty()) { "Story media URL is empty" }
        require(normalizedType.isNotEmpty()) { "Story type is empty" }

        val payload = JSONObject()
            .put("storyID", normalizedStoryId)
            .put("userID", normalizedUserId)
            .put("mediaURL", normalizedMediaUrl)
            .put("thumbnailImageURL", normalizedThumbnail)
            .put("type", normalizedType)
            .put("privacy", privacy.trim().ifEmpty { "profileStory" })

        // A non-blank caption is written twice, under "caption" and "text", with the same trimmed
        // value.
        caption?.trim()?.takeIf { it.isNotEmpty() }?.let {
            payload.put("caption", it)
            payload.put("text", it)
        }
        eventId?.trim()?.takeIf { it.isNotEmpty() }?.let { payload.put("eventID", it) }

        val lat = locationLatitude?.takeIf { it.isFinite() }
        val lng = locationLongitude?.takeIf { it.isFinite() }
        // The location is attached only when both coordinates are non-null and finite. A NaN
        // latitude drops the whole object, including the name.
        if (lat != null && lng != null) {
            val location = JSONObject()
                .put("latitude", lat.toString())
                .put("longitude", lng.toString())
            locationName?.trim()?.takeIf { it.isNotEmpty() }?.let { location.put("name", it) }
            payload.put("location", location)
        }

        val request = Request.Builder()
            .url("${endpoints.getApiBaseUrl()}/stories/create")
            .post(payload.toString().toRequestBody(jsonMediaType))
            .addHeader("Content-Type", "application/json")
            .build()

        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                throw IllegalStateException("HTTP ${response.code}")
            }
            val body = response.body?.string().orEmpty().ifBlank { "{}" }
            val root = JSONObject(body)
            // A 2xx response whose body lacks either flag, or has a blank body read as "{}",
            // yields success(false) instead of a failure.
            root.optBoolean("ok", false) && root.optBoolean("created", false)
        }
    }
}
