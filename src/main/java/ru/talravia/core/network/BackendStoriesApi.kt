/*
 * Exposes the backend's story endpoints as suspend calls that return Result, covering story lists,
 * single stories, highlights, views, deletion and likes. Every public call except
 * renameStoryHighlight switches to Dispatchers.IO itself, and renameStoryHighlight goes through
 * updateStoryHighlight, which switches. Every failure reaches the caller as a
 * BackendProfileApiException that keeps the underlying message, or a fixed text when that message
 * is null. The highlight update and the like toggle build their OkHttp requests inline. The other
 * calls hand this instance to helper classes or functions, which is why the client, endpoints,
 * media type and JSON parsers are internal rather than private.
 */
package ru.talravia.core.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * enableLogs is used only to build the HTTP client; endpoints.apiBaseUrl is the prefix for the
 * inline request URLs.
 */
class BackendStoriesApi(internal val endpoints: BackendEndpoints, enableLogs: Boolean) {
    /**
     * One client is created per instance and shared by every request this class makes.
     */
    internal val client: OkHttpClient = NetworkFactory.createHttpClient(enableLogs)
    internal val jsonMediaType: MediaType = "application/json; charset=utf-8".toMediaType()

    suspend fun getUserStories(targetUserId: String, viewerUserId: String): Result<List<StoryListItem>> = withContext(Dispatchers.IO) {
        // The helper is constructed with this instance and then invoked straight away through its
        // invoke operator. recoverCatching rethrows any failure as BackendProfileApiException, and
        // the thrown exception becomes the new failure.
        BackendStoriesApiGetUserStories(targetUserId, viewerUserId, this@BackendStoriesApi)().recoverCatching {
            throw BackendProfileApiException(it.message ?: "Не удалось загрузить истории пользователя.")
        }
    }

    suspend fun getStory(storyId: String, viewerUserId: String): Result<StoryDetails> = withContext(Dispatchers.IO) {
        BackendStoriesApiGetStory(storyId, viewerUserId, this@BackendStoriesApi)().mapCatching {
            // A reply without a "story" object is an error for this call, not an empty success.
            it ?: throw BackendProfileApiException("Пустой ответ API.")
        }.recoverCatching {
            // This also rewraps the "empty reply" exception thrown just above, and its message
            // survives because it is not null.
            throw BackendProfileApiException(it.message ?: "Не удалось загрузить историю.")
        }
    }

    suspend fun getStoryHighlights(targetUserId: String): Result<List<StoryHighlight>> = withContext(Dispatchers.IO) {
        BackendStoriesApiGetStoryHighlights(targetUserId, this@BackendStoriesApi)().recoverCatching {
            throw BackendProfileApiException(it.message ?: "Не удалось загрузить хайлайты.")
        }
    }

    suspend fun createStoryHighlight(
        userId: String,
        title: String,
        storyId: String
    ): Result<StoryHighlightMutationResult> = withContext(Dispatchers.IO) {
        // Delegates to createStoryHighlightRequest and only rewraps its failure.
        createStoryHighlightRequest(userId, title, storyId).recoverCatching {
            throw BackendProfileApiException(it.message ?: "Не удалось загрузить хайлайты.")
        }
    }

    suspend fun addStoryToHighlight(
        userId: String,
        highlightId: String,
        storyId: String
    ): Result<StoryHighlightMutationResult> = withContext(Dispatchers.IO) {
        addStoryToHighlightRequest(userId, highlightId, storyId).recoverCatching {
            throw BackendProfileApiException(it.message ?: "Не удалось загрузить хайлайты.")
        }
    }

    suspend fun updateStoryHighlight(
        userId: String,
        highlightId: String,
        title: String
    ): Result<StoryHighlightMutationResult> = withContext(Dispatchers.IO) {
        runCatching {
            val body = JSONObject()
                .put("userID", userId)
                .put("highlightID", highlightId)
                .put("title", title)
            // The rename is sent as a POST of a JSON body to /stories/highlights/update, relative
            // to the configured base URL.
            val request = Request.Builder()
                .url("${endpoints.apiBaseUrl}/stories/highlights/update")
                .post(body.toString().toRequestBody(jsonMediaType))
                .build()
            // use closes the response even when the status check throws. The body is read in full
            // before checking the status so that an error payload can supply the message.
            val response = client.newCall(request).execute().use { httpResponse ->
                val bodyText = httpResponse.body?.string().orEmpty()
                if (!httpResponse.isSuccessful) {
                    // Only a JSON object carrying an "error" string gives a custom message. An
                    // HTML or empty error body fails to parse and yields "", so a 502 with an HTML
                    // page becomes the fallback text with code 502.
                    val fromJson = runCatching { JSONObject(bodyText).optString("error").trim() }.getOrDefault("")
                    throw BackendProfileApiException(fromJson.ifEmpty { "Ошибка API: ${httpResponse.code}" })
                }
                // A successful reply with a blank body becomes an empty object, so parsing below
                // yields ok = false and highlight = null instead of throwing.
                if (bodyText.isBlank()) JSONObject() else JSONObject(bodyText)
            }
            // When "ok" is absent, success is inferred from the presence of "highlight". For
            // example, {"highlight":{...}} gives ok = true, and {} gives ok = false. A highlight
            // missing its id or owner parses to null even when "ok" is true.
            StoryHighlightMutationResult(
                ok = response.optBoolean("ok", response.has("highlight")),
                highlight = response.optJSONObject("highlight")?.let { toStoryHighlight(it) }
            )
        }.recoverCatching {
            throw BackendProfileApiException(it.message ?: "Не удалось загрузить хайлайты.")
        }
    }

    /**
     * Renames a highlight through [updateStoryHighlight]; a reply without the updated highlight
     * is a failure.
     */
    suspend fun renameStoryHighlight(userId: String, highlightId: String, title: String): Result<StoryHighlight> =
        updateStoryHighlight(userId, highlightId, title).mapCatching {
            // mapCatching catches this throw, so a reply without a parseable highlight becomes a
            // failed Result rather than an exception.
            it.highlight ?: throw BackendProfileApiException("Пустой ответ API.")
        }

    suspend fun deleteStoryHighlight(userId: String, highlightId: String): Result<Boolean> = withContext(Dispatchers.IO) {
        // Delegates to deleteStoryHighlightRequest; only the failure is rewrapped here.
        deleteStoryHighlightRequest(userId, highlightId).recoverCatching {
            throw BackendProfileApiException(it.message ?: "Не удалось загрузить хайлайты.")
        }
    }

    suspend fun markViewed(storyId: String, viewerUserId: String): Result<Boolean> = withContext(Dispatchers.IO) {
        BackendStoriesApiMarkViewed(storyId, viewerUserId, this@BackendStoriesApi)().recoverCatching {
            throw BackendProfileApiException(it.message ?: "Не удалось отметить историю как просмотренную.")
        }
    }

    suspend fun deleteStory(storyId: String, userId: String): Result<Boolean> = withContext(Dispatchers.IO) {
        // Delegates to deleteStoryRequest; only the failure is rewrapped here.
        deleteStoryRequest(storyId, userId).recoverCatching {
            throw BackendProfileApiException(it.message ?: "Не удалось удалить историю.")
        }
    }

    suspend fun toggleStoryLike(storyId: String, userId: String): Result<StoryLikeResult> = withContext(Dispatchers.IO) {
        runCatching {
            val body = JSONObject().put("userID", userId).put("storyID", storyId)
            val request = Request.Builder()
                .url("${endpoints.apiBaseUrl}/stories/like")
                .post(body.toString().toRequestBody(jsonMediaType))
                .build()
            // Reads the body and handles error statuses the same way as updateStoryHighlight.
            val response = client.newCall(request).execute().use { httpResponse ->
                val bodyText = httpResponse.body?.string().orEmpty()
                if (!httpResponse.isSuccessful) {
                    val fromJson = runCatching { JSONObject(bodyText).optString("error").trim() }.getOrDefault("")
                    throw BackendProfileApiException(fromJson.ifEmpty { "Ошибка API: ${httpResponse.code}" })
                }
                if (bodyText.isBlank()) JSONObject() else JSONObject(bodyText)
            }
            // Missing fields fall back to ok = false, liked = false and a count of 0. A negative
            // likesCount such as -2 is clamped to 0.
            StoryLikeResult(
                ok = response.optBoolean("ok", false),
                liked = response.optBoolean("isLiked", false),
                likesCount = response.optInt("likesCount", 0).coerceAtLeast(0)
            )
        }.recoverCatching {
            throw BackendProfileApiException(it.message ?: "Не удалось изменить лайк.")
        }
    }

    /**
     * Parses one story and returns null unless id, authorID and mediaURL are all non-blank after
     * trimming. Optional strings become null when blank. type defaults to "image" and privacy to
     * "publicStory", and negative views or likesCount are clamped to 0.
     */
    internal fun toStoryDetails(json: JSONObject): StoryDetails? {
        val id = json.optString("id").trim()
        val authorId = json.optString("authorID").trim()
        val mediaUrl = json.optString("mediaURL").trim()
        if (id.isEmpty() || authorId.isEmpty() || mediaUrl.isEmpty()) return null
        return StoryDetails(
            id = id,
            authorId = authorId,
            mediaUrl = mediaUrl,
            thumbnailImageUrl = json.optString("thumbnailImageURL").trim().takeIf { it.isNotEmpty() },
            createdIso = json.optString("created").trim().takeIf { it.isNotEmpty() },
            type = json.optString("type").trim().ifEmpty { "image" },
            privacy = json.optString("privacy").trim().ifEmpty { "publicStory" },
            viewsCount = json.optInt("views", 0).coerceAtLeast(0),
            eventId = json.optString("eventID").trim().takeIf { it.isNotEmpty() },
            caption = json.optString("caption").trim().takeIf { it.isNotEmpty() },
            isSeen = json.optBoolean("isSeen", false),
            isLiked = json.optBoolean("isLiked", false),
            likesCount = json.optInt("likesCount", 0).coerceAtLeast(0),
            location = json.optJSONObject("location")?.toMapLocation()
        )
    }

    /**
     * Keeps array order but drops entries that are not objects or lack id or authorID. A null
     * array gives an empty list.
     */
    internal fun toStoryListItems(array: JSONArray?): List<StoryListItem> {
        if (array == null) return emptyList()
        return buildList {
            for (index in 0 until array.length()) {
                val item = array.optJSONObject(index) ?: continue
                val id = item.optString("id").trim()
                val authorId = item.optString("authorID").trim()
                if (id.isEmpty() || authorId.isEmpty()) continue
                add(
                    StoryListItem(
                        id = id,
                        authorId = authorId,
                        createdIso = item.optString("created").trim().takeIf { it.isNotEmpty() },
                        isSeen = item.optBoolean("isSeen", false),
                        type = item.optString("type").trim().ifEmpty { "image" }
                    )
                )
            }
        }
    }

    /**
     * Uses the same drop rule as toStoryHighlight, so a highlight without id or ownerUserID
     * silently disappears from the list.
     */
    internal fun toStoryHighlights(array: JSONArray?): List<StoryHighlight> {
        if (array == null) return emptyList()
        return buildList {
            for (index in 0 until array.length()) {
                val item = array.optJSONObject(index) ?: continue
                val highlight = toStoryHighlight(item) ?: continue
                add(highlight)
            }
        }
    }

    /**
     * title and both cover URLs stay non-null and may be empty. sortIndex, created and updated
     * tolerate numbers or strings through the flexible parsers.
     */
    internal fun toStoryHighlight(json: JSONObject): StoryHighlight? {
        val id = json.optString("id").trim()
        val ownerUserId = json.optString("ownerUserID").trim()
        if (id.isEmpty() || ownerUserId.isEmpty()) return null
        return StoryHighlight(
            id = id,
            ownerUserId = ownerUserId,
            title = json.optString("title").trim(),
            coverMediaUrl = json.optString("coverMediaURL").trim(),
            coverThumbnailImageUrl = json.optString("coverThumbnailImageURL").trim(),
            sortIndex = parseFlexibleInt(json.opt("sortIndex")),
            createdIso = parseFlexibleDateString(json.opt("created")),
            updatedIso = parseFlexibleDateString(json.opt("updated")),
            items = toStoryHighlightItems(json.optJSONArray("items"))
        )
    }

    private fun toStoryHighlightItems(array: JSONArray?): List<StoryHighlightItem> {
        if (array == null) return emptyList()
        return buildList {
            for (index in 0 until array.length()) {
                val item = array.optJSONObject(index) ?: continue
                // The continue inside the argument runs before add is called, so items that fail
                // to parse are skipped.
                add(toStoryHighlightItem(item) ?: continue)
            }
        }
    }

    private fun toStoryHighlightItem(json: JSONObject): StoryHighlightItem? {
        // itemID takes priority, and "id" is used only when itemID is blank. The item is rejected
        // if both are blank or mediaURL is blank.
        val itemId = json.optString("itemID").trim().ifBlank { json.optString("id").trim() }
        val mediaUrl = json.optString("mediaURL").trim()
        if (itemId.isEmpty() || mediaUrl.isEmpty()) return null
        return StoryHighlightItem(
            itemId = itemId,
            storyId = json.optString("storyID").trim(),
            mediaUrl = mediaUrl,
            thumbnailImageUrl = json.optString("thumbnailImageURL").trim().ifBlank { mediaUrl },
            type = json.optString("type").trim().ifBlank { "image" },
            createdIso = parseFlexibleDateString(json.opt("created")),
            addedAtIso = parseFlexibleDateString(json.opt("addedAt")),
            caption = json.optString("caption").trim().ifBlank {
                // The caption is taken from "caption" first and then "text"; when both are blank
                // the result is null.
                json.optString("text").trim()
            }.takeIf { it.isNotBlank() }
        )
    }

    /**
     * Accepts numbers of any kind or numeric strings, and anything else gives 0. Fractions are
     * truncated, so 3.9 gives 3, " 12 " gives 12 and "abc" gives 0.
     */
    private fun parseFlexibleInt(value: Any?): Int {
        return when (value) {
            null -> 0
            is Int -> value
            is Long -> value.toInt()
            is Float -> value.toInt()
            is Double -> value.toInt()
            is Number -> value.toInt()
            is String -> value.trim().toIntOrNull() ?: 0
            else -> 0
        }
    }

    /**
     * Strings pass through trimmed, with blank strings becoming null. Numbers are rendered as
     * whole integers, so 1234.9 gives "1234". An explicit JSON null comes back from opt as
     * JSONObject.NULL and falls to the else branch.
     */
    private fun parseFlexibleDateString(value: Any?): String? {
        return when (value) {
            null -> null
            is String -> value.trim().takeIf { it.isNotBlank() }
            is Long -> value.toString()
            is Int -> value.toString()
            is Float -> value.toLong().toString()
            is Double -> value.toLong().toString()
            is Number -> value.toLong().toString()
            else -> null
        }
    }

    /**
     * optString also turns numeric JSON values into text, so both "55.75" and 55.75 parse. If
     * either coordinate is missing or unparsable, the whole location is null, while the name is
     * optional.
     */
    private fun JSONObject.toMapLocation(): MapLocationPayload? {
        val latitude = optString("latitude").toDoubleOrNull() ?: return null
        val longitude = optString("longitude").toDoubleOrNull() ?: return null
        val name = optString("name").trim().takeIf { it.isNotEmpty() }
        return MapLocationPayload(name = name, latitude = latitude, longitude = longitude)
    }
}
