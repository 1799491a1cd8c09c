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
 * Wraps the stories and highlights endpoints. Each call returns a Result whose failure always
 * holds a BackendProfileApiException.
 */
class BackendStoriesApi(private val endpoints: BackendEndpoints, enableLogs: Boolean) {
    /**
     * Each instance builds its own client, with logging as requested.
     */
    private val client: OkHttpClient = NetworkFactory.createHttpClient(enableLogs)
    private val jsonMediaType: MediaType = "application/json; charset=utf-8".toMediaType()

    suspend fun getUserStories(targetUserId: String, viewerUserId: String): Result<List<StoryListItem>> = withContext(Dispatchers.IO) {
        runCatching {
            val request = Request.Builder()
                .url(endpoints.storiesUserUrl(targetUserId = targetUserId, viewerId = viewerUserId))
                .get()
                .build()
            // execute() blocks, which is why every call runs under Dispatchers.IO. The body is
            // read inside use because the response is closed when the block ends.
            val body = client.newCall(request).execute().use { response ->
                val bodyText = response.body?.string().orEmpty()
                if (!response.isSuccessful) {
                    // The error body may be empty or not JSON, so a parse failure falls back to ""
                    // and the message below then carries the HTTP status. For example, a 404 with
                    // an HTML body gives "Ошибка API: 404".
                    val fromJson = runCatching { JSONObject(bodyText).optString("error").trim() }.getOrDefault("")
                    throw BackendProfileApiException(fromJson.ifEmpty { "Ошибка API: ${response.code}" })
                }
                // A successful reply with a blank body is treated as an empty object. List calls
                // then return an empty list, getStory fails with "Пустой ответ API.", and
                // mutations report success = false.
                if (bodyText.isBlank()) JSONObject() else JSONObject(bodyText)
            }
            toStoryListItems(body.optJSONArray("items"))
        }.recoverCatching {
            // Every failure is rewrapped as BackendProfileApiException, including network, JSON
            // and mapping errors. The original message is kept, and the fixed text is used only
            // when that message is null. Callers can therefore rely on one exception type inside
            // the failed Result.
            throw BackendProfileApiException(it.message ?: "Не удалось загрузить истории пользователя.")
        }
    }

    suspend fun getStory(storyId: String, viewerUserId: String): Result<StoryDetails> = withContext(Dispatchers.IO) {
        runCatching {
            val request = Request.Builder()
                .url(endpoints.storiesItemUrl(storyId = storyId, viewerId = viewerUserId))
                .get()
                .build()
            val body = client.newCall(request).execute().use { response ->
                val bodyText = response.body?.string().orEmpty()
                if (!response.isSuccessful) {
                    val fromJson = runCatching { JSONObject(bodyText).optString("error").trim() }.getOrDefault("")
                    throw BackendProfileApiException(fromJson.ifEmpty { "Ошибка API: ${response.code}" })
                }
                if (bodyText.isBlank()) JSONObject() else JSONObject(bodyText)
            }
            // A reply without an "item" object is an error for this call, not an empty success.
            val item = body.optJSONObject("item") ?: throw BackendProfileApiException("Пустой ответ API.")
            toStoryDetails(item) ?: throw BackendProfileApiException("Пустой профиль в ответе API.")
        }.recoverCatching {
            throw BackendProfileApiException(it.message ?: "Не удалось загрузить историю.")
        }
    }

    suspend fun getStoryHighlights(targetUserId: String): Result<List<StoryHighlight>> = withContext(Dispatchers.IO) {
        runCatching {
            val request = Request.Builder()
                .url(endpoints.storyHighlightsUrl(targetUserId))
                .get()
                .build()
            val body = client.newCall(request).execute().use { response ->
                val bodyText = response.body?.string().orEmpty()
                if (!response.isSuccessful) {
                    val fromJson = runCatching { JSONObject(bodyText).optString("error").trim() }.getOrDefault("")
                    throw BackendProfileApiException(fromJson.ifEmpty { "Ошибка API: ${response.code}" })
                }
                if (bodyText.isBlank()) JSONObject() else JSONObject(bodyText)
            }
            toStoryHighlights(body.optJSONArray("items"))
        }.recoverCatching {
            throw BackendProfileApiException(it.message ?: "Не удалось загрузить хайлайты.")
        }
    }

    suspend fun createStoryHighlight(
        userId: String,
        title: String,
        storyId: String
    ): Result<StoryHighlightMutationResult> = withContext(Dispatchers.IO) {
        runCatching {
            val body = JSONObject()
                .put("userId", userId)
                .put("storyId", storyId)
                .put("title", title)
            val request = Request.Builder()
                .url(endpoints.storyHighlightsUrl(userId))
                .post(body.toString().toRequestBody(jsonMediaType))
                .build()
            // Here response is the parsed JSON reply, not the HTTP response. That one is already
            // closed at this point.
            val response = client.newCall(request).execute().use { httpResponse ->
                val bodyText = httpResponse.body?.string().orEmpty()
                if (!httpResponse.isSuccessful) {
                    val fromJson = runCatching { JSONObject(bodyText).optString("error").trim() }.getOrDefault("")
                    throw BackendProfileApiException(fromJson.ifEmpty { "Ошибка API: ${httpResponse.code}" })
                }
                if (bodyText.isBlank()) JSONObject() else JSONObject(bodyText)
            }
            // A missing "success" flag counts as false. The highlight is null when "item" is
            // absent or fails validation.
            StoryHighlightMutationResult(
                success = response.optBoolean("success", false),
                highlight = response.optJSONObject("item")?.let { toStoryHighlight(it) }
            )
        }.recoverCatching {
            throw BackendProfileApiException(it.message ?: "Не удалось загрузить хайлайты.")
        }
    }

    suspend fun addStoryToHighlight(
        userId: String,
        highlightId: String,
        storyId: String
    ): Result<StoryHighlightMutationResult> = withContext(Dispatchers.IO) {
        runCatching {
            val body = JSONObject()
                .put("userId", userId)
                .put("highlightId", highlightId)
                .put("storyId", storyId)
            val request = Request.Builder()
                .url(endpoints.storyHighlightItemsUrl(highlightId))
                .post(body.toString().toRequestBody(jsonMediaType))
                .build()
            val response = client.newCall(request).execute().use { httpResponse ->
                val bodyText = httpResponse.body?.string().orEmpty()
                if (!httpResponse.isSuccessful) {
                    val fromJson = runCatching { JSONObject(bodyText).optString("error").trim() }.getOrDefault("")
                    throw BackendProfileApiException(fromJson.ifEmpty { "Ошибка API: ${httpResponse.code}" })
                }
                if (bodyText.isBlank()) JSONObject() else JSONObject(bodyText)
            }
            StoryHighlightMutationResult(
                success = response.optBoolean("success", false),
                highlight = response.optJSONObject("item")?.let { toStoryHighlight(it) }
            )
        }.recoverCatching {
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
                .put("userId", userId)
                .put("highlightId", highlightId)
                .put("title", title)
            val request = Request.Builder()
                .url(endpoints.storyHighlightUrl(highlightId))
                .patch(body.toString().toRequestBody(jsonMediaType))
                .build()
            val response = client.newCall(request).execute().use { httpResponse ->
                val bodyText = httpResponse.body?.string().orEmpty()
                if (!httpResponse.isSuccessful) {
                    val fromJson = runCatching { JSONObject(bodyText).optString("error").trim() }.getOrDefault("")
                    throw BackendProfileApiException(fromJson.ifEmpty { "Ошибка API: ${httpResponse.code}" })
                }
                if (bodyText.isBlank()) JSONObject() else JSONObject(bodyText)
            }
            StoryHighlightMutationResult(
                success = response.optBoolean("success", false),
                highlight = response.optJSONObject("item")?.let { toStoryHighlight(it) }
            )
        }.recoverCatching {
            throw BackendProfileApiException(it.message ?: "Не удалось загрузить хайлайты.")
        }
    }

    suspend fun deleteStoryHighlight(userId: String, highlightId: String): Result<Boolean> = withContext(Dispatchers.IO) {
        runCatching {
            // The user id travels in a JSON body even on DELETE, because the URL carries only the
            // highlight id.
            val body = JSONObject().put("userId", userId)
            val request = Request.Builder()
                .url(endpoints.storyHighlightUrl(highlightId))
                .delete(body.toString().toRequestBody(jsonMediaType))
                .build()
            val response = client.newCall(request).execute().use { httpResponse ->
                val bodyText = httpResponse.body?.string().orEmpty()
                if (!httpResponse.isSuccessful) {
                    val fromJson = runCatching { JSONObject(bodyText).optString("error").trim() }.getOrDefault("")
                    throw BackendProfileApiException(fromJson.ifEmpty { "Ошибка API: ${httpResponse.code}" })
                }
                if (bodyText.isBlank()) JSONObject() else JSONObject(bodyText)
            }
            response.optBoolean("success", false)
        }.recoverCatching {
            throw BackendProfileApiException(it.message ?: "Не удалось загрузить хайлайты.")
        }
    }

    suspend fun markViewed(storyId: String, viewerUserId: String): Result<Boolean> = withContext(Dispatchers.IO) {
        runCatching {
            val body = JSONObject().put("viewerUserId", viewerUserId)
            val request = Request.Builder()
                .url(endpoints.storiesViewUrl(storyId))
                .post(body.toString().toRequestBody(jsonMediaType))
                .build()
            val response = client.newCall(request).execute().use { httpResponse ->
                val bodyText = httpResponse.body?.string().orEmpty()
                if (!httpResponse.isSuccessful) {
                    val fromJson = runCatching { JSONObject(bodyText).optString("error").trim() }.getOrDefault("")
                    throw BackendProfileApiException(fromJson.ifEmpty { "Ошибка API: ${httpResponse.code}" })
                }
                if (bodyText.isBlank()) JSONObject() else JSONObject(bodyText)
            }
            response.optBoolean("success", false)
        }.recoverCatching {
            throw BackendProfileApiException(it.message ?: "Не удалось отметить историю как просмотренную.")
        }
    }

    suspend fun deleteStory(storyId: String, userId: String): Result<Boolean> = withContext(Dispatchers.IO) {
        runCatching {
            val body = JSONObject().put("userId", userId)
            val request = Request.Builder()
                .url(endpoints.storiesItemUrl(storyId, viewerId = null))
                .delete(body.toString().toRequestBody(jsonMediaType))
                .build()
            val response = client.newCall(request).execute().use { httpResponse ->
                val bodyText = httpResponse.body?.string().orEmpty()
                if (!httpResponse.isSuccessful) {
                    val fromJson = runCatching { JSONObject(bodyText).optString("error").trim() }.getOrDefault("")
                    throw BackendProfileApiException(fromJson.ifEmpty { "Ошибка API: ${httpResponse.code}" })
                }
                if (bodyText.isBlank()) JSONObject() else JSONObject(bodyText)
            }
            response.optBoolean("success", false)
        }.recoverCatching {
            throw BackendProfileApiException(it.message ?: "Не удалось удалить историю.")
        }
    }

    /**
     * The server decides the new like state. The result reports that state and the current count
     * rather than assuming a flip.
     */
    suspend fun toggleStoryLike(storyId: String, userId: String): Result<StoryLikeResult> = withContext(Dispatchers.IO) {
        runCatching {
            val body = JSONObject().put("userId", userId)
            val request = Request.Builder()
                .url(endpoints.storiesLikeUrl(storyId))
                .post(body.toString().toRequestBody(jsonMediaType))
                .build()
            val response = client.newCall(request).execute().use { httpResponse ->
                val bodyText = httpResponse.body?.string().orEmpty()
                if (!httpResponse.isSuccessful) {
                    val fromJson = runCatching { JSONObject(bodyText).optString("error").trim() }.getOrDefault("")
                    throw BackendProfileApiException(fromJson.ifEmpty { "Ошибка API: ${httpResponse.code}" })
                }
                if (bodyText.isBlank()) JSONObject() else JSONObject(bodyText)
            }
            StoryLikeResult(
                success = response.optBoolean("success", false),
                isLiked = response.optBoolean("isLiked", false),
                likesCount = response.optInt("likesCount", 0).coerceAtLeast(0)
            )
        }.recoverCatching {
            throw BackendProfileApiException(it.message ?: "Не удалось изменить лайк.")
        }
    }

    private fun toStoryDetails(json: JSONObject): StoryDetails? {
        val id = json.optString("id").trim()
        val authorId = json.optString("authorID").trim()
        val mediaUrl = json.optString("mediaURL").trim()
        // A story without id, authorID or mediaURL cannot be shown, so null is returned. getStory
        // turns that null into a failure.
        if (id.isEmpty() || authorId.isEmpty() || mediaUrl.isEmpty()) return null
        return StoryDetails(
            id = id,
            authorId = authorId,
            mediaUrl = mediaUrl,
            thumbnailImageUrl = json.optString("thumbnailImageURL").trim().takeIf { it.isNotEmpty() },
            created = json.optString("created").trim().takeIf { it.isNotEmpty() },
            type = json.optString("type").trim().ifEmpty { "image" },
            privacy = json.optString("privacy").trim().ifEmpty { "publicStory" },
            views = json.optInt("views", 0).coerceAtLeast(0),
            eventId = json.optString("eventID").trim().takeIf { it.isNotEmpty() },
            caption = json.optString("caption").trim().takeIf { it.isNotEmpty() },
            isSeen = json.optBoolean("isSeen", false),
            isLiked = json.optBoolean("isLiked", false),
            likesCount = json.optInt("likesCount", 0).coerceAtLeast(0),
            location = json.optJSONObject("location")?.toMapLocation()
        )
    }

    private fun toStoryListItems(array: JSONArray?): List<StoryListItem> {
        if (array == null) return emptyList()
        return buildList {
            for (index in 0 until array.length()) {
                // Entries that are not objects, or that lack id or authorID, are skipped instead
                // of failing the whole list.
                val item = array.optJSONObject(index) ?: continue
                val id = item.optString("id").trim()
                val authorId = item.optString("authorID").trim()
                if (id.isEmpty() || authorId.isEmpty()) continue
                add(
                    StoryListItem(
                        id = id,
                        authorId = authorId,
                        created = item.optString("created").trim().takeIf { it.isNotEmpty() },
                        isSeen = item.optBoolean("isSeen", false),
                        type = item.optString("type").trim().ifEmpty { "image" }
                    )
                )
            }
        }
    }

    private fun toStoryHighlights(array: JSONArray?): List<StoryHighlight> {
        if (array == null) return emptyList()
        return buildList {
            for (index in 0 until array.length()) {
                val item = array.optJSONObject(index) ?: continue
                val highlight = toStoryHighlight(item) ?: continue
                add(highlight)
            }
        }
    }

    private fun toStoryHighlight(json: JSONObject): StoryHighlight? {
        val id = json.optString("id").trim()
        val ownerUserId = json.optString("ownerUserID").trim()
        // A highlight needs both id and ownerUserID. Without them it is dropped from lists, or
        // becomes a null highlight in mutation results.
        if (id.isEmpty() || ownerUserId.isEmpty()) return null
        return StoryHighlight(
            id = id,
            ownerUserId = ownerUserId,
            title = json.optString("title").trim(),
            coverMediaUrl = json.optString("coverMediaURL").trim(),
            coverThumbnailImageUrl = json.optString("coverThumbnailImageURL").trim(),
            sortIndex = parseFlexibleInt(json.opt("sortIndex")),
            created = parseFlexibleDateString(json.opt("created")),
            updated = parseFlexibleDateString(json.opt("updated")),
            items = toStoryHighlightItems(json.optJSONArray("items"))
        )
    }

    private fun toStoryHighlightItems(array: JSONArray?): List<StoryHighlightItem> {
        if (array == null) return emptyList()
        return buildList {
            for (index in 0 until array.length()) {
                val item = array.optJSONObject(index) ?: continue
                // The elvis continue skips items that toStoryHighlightItem rejects, so only valid
                // entries are added and their order is kept.
                add(toStoryHighlightItem(item) ?: continue)
            }
        }
    }

    private fun toStoryHighlightItem(json: JSONObject): StoryHighlightItem? {
        // The item id is taken from "itemID" and falls back to "id" when that is blank. An item
        // with neither, or with no mediaURL, is dropped.
        val itemId = json.optString("itemID").trim().ifBlank { json.optString("id").trim() }
        val mediaUrl = json.optString("mediaURL").trim()
        if (itemId.isEmpty() || mediaUrl.isEmpty()) return null
        return StoryHighlightItem(
            id = itemId,
            storyId = json.optString("storyID").trim(),
            mediaUrl = mediaUrl,
            thumbnailImageUrl = json.optString("thumbnailImageURL").trim().ifBlank { mediaUrl },
            type = json.optString("type").trim().ifBlank { "image" },
            created = parseFlexibleDateString(json.opt("created")),
            addedAt = parseFlexibleDateString(json.opt("addedAt")),
            caption = json.optString("caption").trim().ifBlank {
                json.optString("text").trim()
            }.takeIf { it.isNotBlank() }
        )
    }

    /**
     * This accepts a JSON number or a numeric string and yields 0 for anything else, including
     * JSONObject.NULL. Fractions are truncated: 2.9 gives 2, "3" gives 3, and "3.5" gives 0
     * because toIntOrNull rejects it.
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
     * Dates may arrive as strings or numbers. Numbers are rendered as whole values, so 1.7E9
     * becomes "1700000000". Blank strings and non-scalar values, including JSONObject.NULL, give
     * null.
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

    private fun JSONObject.toMapLocation(): MapLocationPayload? {
        // optString turns a numeric coordinate into text, so both a number and a numeric string
        // parse here. If either coordinate is missing or unparsable, the whole location is null
        // rather than a partial one.
        val latitude = optString("latitude").toDoubleOrNull() ?: return null
        val longitude = optString("longitude").toDoubleOrNull() ?: return null
        val name = optString("name").trim().takeIf { it.isNotEmpty() }
        return MapLocationPayload(name = name, latitude = latitude, longitude = longitude)
    }
}
