/*
 * Loads one page of a group chat's messages by POSTing the chat ID, user ID, clamped limit and an
 * optional "before" cursor to the chat messages list endpoint. Each returned message is parsed
 * into a PrivateChatMessage, and the page comes back oldest first. Work runs on the IO dispatcher,
 * and blank IDs, HTTP errors and bad JSON are returned as a failed Result.
 */
package ru.talravia.core.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

private const val GROUP_MESSAGES_PATH = "/chat/messages/list"

internal suspend fun BackendChatsApi.getGroupMessagesBody(
    chatId: String,
    userId: String,
    limit: Int,
    beforeMessageId: String?,
    beforeCreated: Long?
): Result<List<PrivateChatMessage>> = withContext(Dispatchers.IO) {
    runCatching {
        val normalizedChatId = chatId.trim()
        val normalizedUserId = userId.trim()
        require(normalizedChatId.isNotEmpty()) { "Chat ID is empty" }
        require(normalizedUserId.isNotEmpty()) { "User ID is empty" }

        val body = JSONObject()
            .put("chatID", normalizedChatId)
            .put("userID", normalizedUserId)
            .put("limit", limit.coerceIn(1, 100))
        // Each cursor field is sent only when meaningful, and both may be sent together; e.g.
        // beforeCreated = 0 leaves only beforeMessageID.
        if (!beforeMessageId.isNullOrBlank()) body.put("beforeMessageID", beforeMessageId.trim())
        if (beforeCreated != null && beforeCreated > 0L) body.put("beforeCreated", beforeCreated)

        val request = Request.Builder()
            .url("${endpoints.getApiBaseUrl()}$GROUP_MESSAGES_PATH")
            .post(body.toString().toRequestBody(jsonMediaType))
            .addHeader("Content-Type", "application/json")
            .build()

        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) error("HTTP ${response.code}")
            // A blank body becomes "{}", so a missing messages array yields an empty page.
            val payload = response.body?.string().orEmpty().ifBlank { "{}" }
            val root = JSONObject(payload)
            val array = root.optJSONArray("messages")
            val result = mutableListOf<PrivateChatMessage>()
            if (array != null) {
                for (i in 0 until array.length()) {
                    // Non-object entries and messages that toPrivateChatMessage rejects are
                    // skipped, not treated as failures.
                    val item = array.optJSONObject(i) ?: continue
                    item.toPrivateChatMessage()?.let { result += it }
                }
            }
            // Ascending createdAtMs, with ties broken by id, so messages from the same millisecond
            // get a deterministic order.
            result.sortedWith(compareBy<PrivateChatMessage> { it.createdAtMs }.thenBy { it.id })
        }
    }
}
