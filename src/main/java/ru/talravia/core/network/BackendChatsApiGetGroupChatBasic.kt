/*
 * Fetches one group chat's basic details for a user by POSTing the trimmed chat and user IDs as
 * JSON to the group-chats get-basic endpoint, then maps the response's "chat" object into a
 * GroupChatBasic. The blocking call runs on the IO dispatcher. Blank IDs, a non-2xx status and
 * malformed JSON all end up as a failed Result instead of a thrown exception. Several fields are
 * read under alternative keys, with fallbacks tried in a fixed order.
 */
package ru.talravia.core.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun BackendChatsApi.getGroupChatBasicBody(
    chatId: String,
    userId: String
): Result<GroupChatBasic> = withContext(Dispatchers.IO) {
    // runCatching also catches the require failures below, so a blank ID comes back as a failure
    // Result.
    runCatching {
        val normalizedChatId = chatId.trim()
        val normalizedUserId = userId.trim()
        require(normalizedChatId.isNotEmpty()) { "Chat ID is empty" }
        require(normalizedUserId.isNotEmpty()) { "User ID is empty" }

        val body = JSONObject()
            .put("chatID", normalizedChatId)
            .put("userID", normalizedUserId)
        val request = Request.Builder()
            .url("${endpoints.getApiBaseUrl()}/group-chats/get-basic")
            .post(body.toString().toRequestBody(jsonMediaType))
            .addHeader("Content-Type", "application/json")
            .build()

        // execute() blocks, which is why the whole function runs on Dispatchers.IO; use closes the
        // response even when error() throws.
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) error("HTTP ${response.code}")
            // A missing or blank body becomes "{}", so the failure reported is "Invalid group chat
            // response" rather than a JSON parse error.
            val payload = response.body?.string().orEmpty().ifBlank { "{}" }
            val chat = JSONObject(payload).optJSONObject("chat") ?: error("Invalid group chat response")
            // If the server omits or blanks chatID, the trimmed requested ID is used instead.
            val resolvedChatId = chat.optString("chatID").ifBlank { normalizedChatId }.trim()
            // Member IDs may come as an array or as an object keyed by ID, under either spelling.
            val usersFromArrayId = chat.optJSONArray("usersIDs").toStringList()
            val usersFromObjectId =
                if (usersFromArrayId.isEmpty()) chat.optJSONObject("usersIDs").toStringKeyList() else usersFromArrayId
            val usersFromArrayAlt =
                if (usersFromObjectId.isEmpty()) chat.optJSONArray("usersIds").toStringList() else usersFromObjectId
            // A shape is consulted only when every earlier one gave an empty list, in the order:
            // usersIDs array, usersIDs object, usersIds array, usersIds object. For example, an
            // empty usersIDs array with a populated usersIds array yields the latter.
            val usersIds =
                if (usersFromArrayAlt.isEmpty()) chat.optJSONObject("usersIds").toStringKeyList() else usersFromArrayAlt
            // A username that is empty after trimming is stored as null.
            val channelUsername = chat.optString("channelUsername").trim().ifEmpty { null }
            val onlyAdminCanPost = chat.optBoolean("onlyAdminCanPost", false)
            val chatType = resolveGroupChatType(
                rawChatType = chat.optString("chatType"),
                channelUsername = channelUsername,
                onlyAdminCanPost = onlyAdminCanPost
            )
            // Takes the first non-empty trimmed value of description, channelDescription and
            // about, otherwise null; e.g. description "" and about " Hi " gives "Hi".
            val description = chat.optString("description").trim()
                .ifEmpty { chat.optString("channelDescription").trim() }
                .ifEmpty { chat.optString("about").trim() }
                .ifEmpty { null }
            // commentsEnabled defaults to true when absent, while the other flags default to
            // false. A missing name becomes an empty string, and a blank adminID or image URL
            // becomes null.
            GroupChatBasic(
                chatId = resolvedChatId,
                name = chat.optString("name"),
                chatType = chatType,
                usersIds = usersIds,
                adminId = chat.optString("adminID").ifBlank { null },
                imageUrl = chat.optString("imageURL").ifBlank { chat.optString("imageUrl").ifBlank { null } },
                onlyAdminCanPost = onlyAdminCanPost,
                isBlocked = chat.optBoolean("isBlocked", false),
                channelUsername = channelUsername,
                commentsEnabled = chat.optBoolean("commentsEnabled", true),
                description = description
            )
        }
    }
}
