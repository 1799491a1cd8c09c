/*
 * Fetches one page of a user's events from an endpoint path chosen by the caller. It clamps the
 * paging values, sends an onlyPublic filter only when one is given, and maps each entry through
 * toUserEventSummary into a UserEventsPage. The path is appended to the API base URL, so callers
 * pick the endpoint while the request shape stays the same.
 */
package ru.talravia.core.network

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Загружает страницу событий пользователя по UID.
 *
 * Контракт сервера:
 * - body: `{ "userID": "...", "pageIndex": 0, "limit": 20 }`
 * - response root: `{ "events": [...], "pageIndex": 0, "isLastPageEmpty": false }`
 */
internal suspend fun BackendEventsApi.getUserEventsPageResult(
    userId: String,
    pageIndex: Int,
    limit: Int,
    onlyPublic: Boolean?,
    path: String
): Result<UserEventsPage> {
    return runCatching {
        val normalizedUserId = userId.trim()
        require(normalizedUserId.isNotEmpty()) { "User ID is empty" }

        // A negative page index becomes 0, and the limit is clamped to the range 1..100, so a
        // limit of 0 becomes 1 and 500 becomes 100.
        val safePageIndex = pageIndex.coerceAtLeast(0)
        val safeLimit = limit.coerceIn(1, 100)
        val requestJson = JSONObject()
            .put("userID", normalizedUserId)
            .put("pageIndex", safePageIndex)
            .put("limit", safeLimit)

        // Передаём фильтр только если вызывающий код его указал явно.
        if (onlyPublic != null) {
            requestJson.put("onlyPublic", onlyPublic)
        }

        val requestBody = requestJson
            .toString()
            .toRequestBody(jsonMediaType)

        val request = Request.Builder()
            .url(endpoints.getApiBaseUrl() + path)
            .post(requestBody)
            .addHeader("Content-Type", "application/json")
            .build()

        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                throw IllegalStateException("HTTP ${response.code}")
            }

            val responseText = response.body?.string().orEmpty()
            val json = JSONObject(responseText.ifBlank { "{}" })
            val events = mutableListOf<UserEventSummary>()
            val array = json.optJSONArray("events")

            if (array != null) {
                for (index in 0 until array.length()) {
                    // Entries that are not JSON objects are skipped, and a null result from
                    // toUserEventSummary is also dropped.
                    array.optJSONObject(index)
                        ?.let { toUserEventSummary(it) }
                        ?.let(events::add)
                }
            }

            // If the server omits these fields, pageIndex falls back to the requested page and
            // isLastPageEmpty to whether this page parsed no events, so an empty events array
            // yields true.
            UserEventsPage(
                events = events,
                pageIndex = json.optInt("pageIndex", safePageIndex),
                isLastPageEmpty = json.optBoolean("isLastPageEmpty", events.isEmpty())
            )
        }
    }
}
