/*
 * Searches users by posting the trimmed query, page, limit and openOnly flag as JSON on the IO
 * dispatcher, then maps the users array into a SearchUsersPage. HTTP and parse failures come back
 * as a failed Result, while a blank query succeeds.
 */
package ru.talravia.core.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun BackendUserApi.searchUsersRequest(
    query: String,
    pageIndex: Int,
    limit: Int,
    openOnly: Boolean,
): Result<SearchUsersPage> = withContext(Dispatchers.IO) {
    runCatching {
        val clean = query.trim()
        // A blank query yields an empty last page without contacting the backend.
        if (clean.isEmpty()) return@runCatching SearchUsersPage(emptyList(), 0, true)
        // Negative pages are sent as 0, and the limit is clamped to 1..50, a lower cap than the
        // visited-events fetch uses.
        val safePage = pageIndex.coerceAtLeast(0)
        val body = JSONObject()
            .put("query", clean)
            .put("pageIndex", safePage)
            .put("limit", limit.coerceIn(1, 50))
            .put("openOnly", openOnly)
        val request = Request.Builder()
            .url("${endpoints.getApiBaseUrl()}/search/users")
            .post(body.toString().toRequestBody(jsonMediaType))
            .addHeader("Content-Type", "application/json")
            .build()
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) error("HTTP ${response.code}")
            // A blank body parses as an empty object, which gives an empty user list.
            val payload = JSONObject(response.body?.string().orEmpty().ifBlank { "{}" })
            val arr = payload.optJSONArray("users")
            val users = mutableListOf<PublicUserSummary>()
            if (arr != null) {
                for (i in 0 until arr.length()) {
                    val item = arr.optJSONObject(i) ?: continue
                    // Entries that are not objects, or that the mapper rejects with null, are
                    // skipped.
                    item.toPublicUserSummary()?.let(users::add)
                }
            }
            // A missing pageIndex echoes the request, and a missing isLastPageEmpty is true only
            // if no users survived mapping.
            SearchUsersPage(
                users = users,
                pageIndex = payload.optInt("pageIndex", safePage),
                isLastPageEmpty = payload.optBoolean("isLastPageEmpty", users.isEmpty()),
            )
        }
    }
}
