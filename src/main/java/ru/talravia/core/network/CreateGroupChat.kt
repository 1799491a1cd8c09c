/*
 * Creates a group or channel chat. It first normalizes and checks the inputs, then builds a JSON
 * body whose extra fields depend on the chat type. It POSTs that body on the IO dispatcher and
 * maps the reply to a GroupChatCreateResult. Unlike the other calls here, an HTTP error status is
 * returned as a value holding the code and the server's error string. Only bad input, network
 * errors or a non-JSON body fail the Result.
 */
package ru.talravia.core.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONArray
import org.json.JSONObject

suspend fun BackendChatsApi.createGroupChatBody(
    chatId: String,
    currentUserId: String,
    name: String,
    chatType: String,
    usersIds: List<String>,
    channelUsername: String?
): Result<GroupChatCreateResult> = withContext(Dispatchers.IO) {
    runCatching {
        val normalizedChatId = chatId.trim()
        val normalizedCurrentUserId = currentUserId.trim()
        val normalizedName = name.trim()
        val normalizedChatType = chatType.trim().lowercase()
        // Member IDs are trimmed, blanks dropped and duplicates removed, so [" a", "a", ""]
        // becomes ["a"].
        val normalizedUsersIds = usersIds
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .distinct()
        require(normalizedChatId.isNotEmpty()) { "Chat ID is empty" }
        require(normalizedCurrentUserId.isNotEmpty()) { "Current user ID is empty" }
        require(normalizedName.isNotEmpty()) { "Chat name is empty" }
        // The type is compared after lowercasing, so " Channel " passes. Any other value throws
        // before a request is made.
        require(normalizedChatType == "group" || normalizedChatType == "channel") {
            "Invalid chat type"
        }

        val body = JSONObject()
            .put("chatID", normalizedChatId)
            .put("name", normalizedName)
            .put("currentUserID", normalizedCurrentUserId)
            .put("usersIDs", JSONArray(normalizedUsersIds))
            .put("chatType", normalizedChatType)
            .apply {
                // Only channels get the posting and comment flags and a username. For "group", the
                // channelUsername argument is ignored.
                if (normalizedChatType == "channel") {
                    put("onlyAdminCanPost", true)
                    put("commentsEnabled", true)
                    // A null or blank username is left out of the body entirely rather than sent
                    // empty.
                    val normalizedChannelUsername = channelUsername
                        ?.trim()
                        ?.takeIf { it.isNotEmpty() }
                        ?.lowercase()
                    if (normalizedChannelUsername != null) {
                        put("channelUsername", normalizedChannelUsername)
                    }
                }
            }
            .toString()
        val request = Request.Builder()
            .url("${endpoints.getApiBaseUrl()}/group-chats/create")
            .post(body.toRequestBody(jsonMediaType))
            .addHeader("Content-Type", "application/json")
            .build()
        client.newCall(request).execute().use { response ->
            val json = JSONObject(response.body?.string().orEmpty().ifBlank { "{}" })
            if (response.isSuccessful) {
                GroupChatCreateResult(
                    ok = json.optBoolean("ok", true),
                    errorCode = null,
                    httpCode = response.code
                )
            } else {
                GroupChatCreateResult(
                    ok = false,
                    errorCode = json.optString("error").takeIf { it.isNotBlank() },
                    httpCode = response.code
                )
            }
        }
    }
}
