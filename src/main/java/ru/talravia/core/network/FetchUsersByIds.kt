/*
 * Resolves a batch of user IDs to public summaries in one POST. The IDs are cleaned and
 * deduplicated before sending, and an optional requester ID is attached when it is non-blank. The
 * users array in the reply is mapped entry by entry. An error at any step, including an ID list
 * that is empty after cleaning, surfaces as a failed Result.
 */
package ru.talravia.core.network

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun BackendUserApi.fetchUsersByIds(
    userIds: List<String>,
    requesterUserId: String?,
): Result<List<PublicUserSummary>> {
    return runCatching {
        // Trimming happens before filtering and deduplication, so [" a", "a", "  "] becomes ["a"].
        val validUserIds =
            userIds
                .map { it.trim() }
                .filter { it.isNotEmpty() }
                .distinct()

        require(validUserIds.isNotEmpty()) { "User IDs list is empty" }

        val body =
            JSONObject()
                .put("userIDs", org.json.JSONArray(validUserIds))
                .apply {
                    requesterUserId?.trim()?.takeIf { it.isNotEmpty() }?.let { userId ->
                        put("requesterUserID", userId)
                    }
                }.toString()

        val request =
            Request
                .Builder()
                .url("${endpoints.apiBaseUrl}/users/by-ids")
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

        val json = JSONObject(payload.ifBlank { "{}" })
        // A missing users array yields an empty list. Entries whose conversion returns null are
        // dropped, so the result can hold fewer users than were requested.
        val users = json.optJSONArray("users")

        // This local helper collects only the object entries of an array and skips null and
        // non-object values.
        fun JSONArray.iterate() =
            buildList<JSONObject> {
                for (index in 0 until length()) {
                    val item = optJSONObject(index) ?: continue
                    add(item)
                }
            }

        (
            users?.iterate()?.mapNotNull { it.toPublicUserSummary() }
                ?: emptyList<PublicUserSummary>()
        )
    }
}
