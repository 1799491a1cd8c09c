/*
 * Asks the server which of a user's events are joined and which are saved, and returns both sets
 * in an EventStatesResult. IDs are trimmed, blanks are dropped and duplicates removed before the
 * request, and any exception becomes Result.failure.
 */
package ru.talravia.core.network

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Загружает на сервере статусы вступления и сохранения для списка событий пользователя.
 */
internal suspend fun BackendEventsApi.getEventStatesResult(
    userId: String,
    eventIds: List<String>
): Result<EventStatesResult> {
    return runCatching {
        val normalizedUserId = userId.trim()
        // For example, [" a", "a", ""] becomes ["a"], so the server never receives repeated or
        // empty IDs.
        val cleanIds = eventIds
            .asSequence()
            .map(String::trim)
            .filter(String::isNotEmpty)
            .distinct()
            .toList()

        require(normalizedUserId.isNotEmpty()) { "User ID is empty" }
        // An empty list returns two empty sets with no network call, but the user ID check above
        // runs first, so a blank user still fails.
        if (cleanIds.isEmpty()) {
            return@runCatching EventStatesResult(emptySet(), emptySet())
        }

        val url = endpoints.getApiBaseUrl() + "/feed/events/states"
        val requestJson = JSONObject()
            .put("userID", normalizedUserId)
            .put("eventIDs", JSONArray(cleanIds))

        val requestBody = requestJson
            .toString()
            .toRequestBody(jsonMediaType)

        val request = Request.Builder()
            .url(url)
            .post(requestBody)
            .addHeader("Content-Type", "application/json")
            .build()

        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                throw IllegalStateException("HTTP ${response.code}")
            }

            val responseText = response.body?.string().orEmpty()
            val json = JSONObject(responseText.ifBlank { "{}" })
            // A missing array key makes optJSONArray return null, which is passed straight to
            // toStringSet.
            EventStatesResult(
                joinedIds = json.optJSONArray("joinedIDs").toStringSet(),
                savedIds = json.optJSONArray("savedIDs").toStringSet()
            )
        }
    }
}
