/*
 * Lists a user's group chat previews by POSTing the trimmed user ID to the list-basic endpoint,
 * parsing the "chats" array and returning the previews newest first. The work runs on the IO
 * dispatcher, and failures are returned inside the Result.
 */
package ru.talravia.core.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun BackendChatsApi.getGroupChatsBody(userId: String): Result<List<GroupChatPreview>> =
    withContext(Dispatchers.IO) {
        runCatching {
            val normalizedUserId = userId.trim()
            require(normalizedUserId.isNotEmpty()) { "User ID is empty" }

            val body = JSONObject().put("userID", normalizedUserId)
            val request = Request.Builder()
                .url("${endpoints.getApiBaseUrl()}/group-chats/list-basic")
                .post(body.toString().toRequestBody(jsonMediaType))
                .addHeader("Content-Type", "application/json")
                .build()

            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) error("HTTP ${response.code}")
                // A blank body becomes "{}", which yields an empty list rather than an error.
                val payload = response.body?.string().orEmpty().ifBlank { "{}" }
                val root = JSONObject(payload)
                val array = root.optJSONArray("chats")
                val result = mutableListOf<GroupChatPreview>()
                if (array != null) {
                    for (i in 0 until array.length()) {
                        // Non-object entries are skipped, and items that toGroupChatPreview maps
                        // to null are dropped, so one bad entry does not fail the whole list.
                        val item = array.optJSONObject(i) ?: continue
                        item.toGroupChatPreview()?.let { result += it }
                    }
                }
                // sortedByDescending is stable, so chats with equal timestampMs keep the server's
                // order.
                result.sortedByDescending { it.timestampMs }
            }
        }
    }
