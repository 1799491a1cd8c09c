/*
 * Fetches one page of events a user has joined by posting normalized inputs as JSON and mapping
 * the returned array into a VisitedEventsPage. Because the work runs inside runCatching on the IO
 * dispatcher, a blank ID, a non-2xx status or a parse error becomes a failed Result.
 */
package ru.talravia.core.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun BackendUserApi.getVisitedEvents(
    userId: String,
    pageIndex: Int,
    limit: Int,
): Result<VisitedEventsPage> = withContext(Dispatchers.IO) {
    runCatching {
        val cleanUserId = userId.trim()
        if (cleanUserId.isEmpty()) throw IllegalArgumentException("User ID is empty")
        // Negative pages become 0, and the limit is clamped, so a limit of 500 is sent as 100 and
        // a limit of 0 as 1.
        val safePage = pageIndex.coerceAtLeast(0)
        val safeLimit = limit.coerceIn(1, 100)
        val body = JSONObject()
            .put("userID", cleanUserId)
            .put("pageIndex", safePage)
            .put("limit", safeLimit)
        val request = Request.Builder()
            .url("${endpoints.getApiBaseUrl()}/users/events/joined/list")
            .post(body.toString().toRequestBody(jsonMediaType))
            .addHeader("Content-Type", "application/json")
            .build()
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) error("HTTP ${response.code}")
            val payload = JSONObject(response.body?.string().orEmpty().ifBlank { "{}" })
            val arr = payload.optJSONArray("events")
            val events = mutableListOf<VisitedEventSummary>()
            if (arr != null) {
                for (i in 0 until arr.length()) {
                    // Entries that are not objects, or that the mapper turns into null, are
                    // skipped without failing the page.
                    val item = arr.optJSONObject(i) ?: continue
                    item.toVisitedEventSummary()?.let(events::add)
                }
            }
            // Absent fields fall back to the requested page and to whether no events survived
            // mapping.
            VisitedEventsPage(
                events = events,
                pageIndex = payload.optInt("pageIndex", safePage),
                isLastPageEmpty = payload.optBoolean("isLastPageEmpty", events.isEmpty()),
            )
        }
    }
}
