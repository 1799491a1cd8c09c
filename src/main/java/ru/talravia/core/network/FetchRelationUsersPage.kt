/*
 * Posts a user ID and a paging window to a list endpoint chosen by the path segment, and turns the
 * JSON reply into a SearchUsersPage. Any failure, whether a blank ID, a non-2xx status or
 * malformed JSON, comes back as a failed Result instead of a thrown exception.
 */
package ru.talravia.core.network

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun BackendUserApi.fetchRelationUsersPage(
    userId: String,
    pageIndex: Int,
    limit: Int,
    path: String,
): Result<SearchUsersPage> {
    return runCatching {
        val rawUserId = userId.trim()
        require(rawUserId.isNotEmpty()) { "User ID is empty" }

        // Paging values are clamped before sending. A pageIndex of -3 becomes 0, a limit of 0
        // becomes 1, and a limit of 500 becomes 100.
        val body =
            JSONObject()
                .put("userID", rawUserId)
                .put("pageIndex", pageIndex.coerceAtLeast(0))
                .put(
                    "limit",
                    limit.coerceIn(1, 100),
                ).toString()

        val request =
            Request
                .Builder()
                .url("${endpoints.apiBaseUrl}/users/$path/list")
                .post(body.toRequestBody(jsonMediaType))
                .addHeader("Content-Type", "application/json")
                .build()

        val payload =
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    error("HTTP ${response.code}")
                }
                response.body?.string().orEmpty()
            }

        // A blank body is parsed as an empty object, so the function returns an empty page instead
        // of failing with a parse error.
        val json = JSONObject(payload.ifBlank { "{}" })
        val usersJson = json.optJSONArray("users")
        val users =
            buildList {
                if (usersJson != null) {
                    for (index in 0 until usersJson.length()) {
                        // Entries that are not objects, or whose conversion returns null, are
                        // skipped without failing the whole page.
                        val item = usersJson.optJSONObject(index) ?: continue
                        val parsed = item.toPublicUserSummary() ?: continue
                        add(parsed)
                    }
                }
            }

        // When the server omits pageIndex or isLastPageEmpty, they fall back to the clamped
        // request index and to whether no users survived parsing.
        SearchUsersPage(
            users = users,
            pageIndex = json.optInt("pageIndex", pageIndex.coerceAtLeast(0)),
            isLastPageEmpty = json.optBoolean("isLastPageEmpty", users.isEmpty()),
        )
    }
}
