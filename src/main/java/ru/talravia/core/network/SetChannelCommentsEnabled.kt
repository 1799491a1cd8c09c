/*
 * Sends the chat ID, the trimmed current user ID and the desired comments flag to the group-chat
 * info update route. It returns the server's ok flag wrapped in a Result. Blank IDs, transport
 * errors and non-2xx statuses all become failures.
 */
package ru.talravia.core.network

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * POST /group-chats/update-info — toggle comments for a channel.
 * Uses the same endpoint as [SetChannelDescription].
 */
internal class SetChannelCommentsEnabled(
    private val chatId: String,
    private val currentUserId: String,
    private val commentsEnabled: Boolean,
    private val api: BackendChatsApi
) {
    suspend fun update(): Result<Boolean> = runCatching {
        val cid = chatId.trim()
        val uid = currentUserId.trim()
        require(cid.isNotEmpty()) { "Chat ID is empty" }
        require(uid.isNotEmpty()) { "Current user ID is empty" }

        val payload = JSONObject()
            .put("chatID", cid)
            .put("currentUserID", uid)
            .put("commentsEnabled", commentsEnabled)
        val request = Request.Builder()
            .url("${api.endpoints.getApiBaseUrl()}/group-chats/update-info")
            .post(payload.toString().toRequestBody(api.jsonMediaType))
            .addHeader("Content-Type", "application/json")
            .build()
        // A non-2xx status fails with "HTTP <code>". A 2xx with a blank body or no ok field yields
        // success(false), so callers must check the value and not just isSuccess.
        api.client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) error("HTTP ${response.code}")
            JSONObject(response.body?.string().orEmpty().ifBlank { "{}" }).optBoolean("ok", false)
        }
    }
}
