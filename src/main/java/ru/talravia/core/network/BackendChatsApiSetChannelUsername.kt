/*
 * Sends a new channel username for a group chat to the backend and turns the reply into a
 * GroupChatInfoUpdateResult. Failed input checks, network errors and unparseable JSON all become a
 * failed Result through runCatching.
 */
package ru.talravia.core.network

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

internal suspend fun BackendChatsApi.setChannelUsernameRequest(
    chatId: String,
    currentUserId: String,
    channelUsername: String?
): Result<GroupChatInfoUpdateResult> = runCatching {
    val safeChatId = chatId.trim()
    val safeUserId = currentUserId.trim()
    require(safeChatId.isNotEmpty()) { "Chat ID is empty" }
    require(safeUserId.isNotEmpty()) { "Current user ID is empty" }

    // A null username becomes an empty string, so the key is always sent; for example, " MyChan "
    // goes out as "mychan".
    val safeUsername = channelUsername?.trim()?.lowercase().orEmpty()
    val payload = JSONObject()
        .put("chatID", safeChatId)
        .put("currentUserID", safeUserId)
        .put("channelUsername", safeUsername)

    val request = Request.Builder()
        .url("${endpoints.getApiBaseUrl()}/group-chats/update-info")
        .post(payload.toString().toRequestBody(jsonMediaType))
        .addHeader("Content-Type", "application/json")
        .build()

    client.newCall(request).execute().use { response ->
        val raw = response.body?.string().orEmpty().ifBlank { "{}" }
        val json = JSONObject(raw)
        val error = json.optString("error").takeIf { it.isNotBlank() }
        if (response.isSuccessful) {
            // On a 2xx reply, a missing "ok" key counts as true, and any non-blank "error" text is
            // still returned.
            return@use GroupChatInfoUpdateResult(
                ok = json.optBoolean("ok", true),
                errorCode = error,
                httpCode = response.code
            )
        }
        // A non-2xx status does not throw here: it gives ok = false along with the status code and
        // any error text.
        GroupChatInfoUpdateResult(
            ok = false,
            errorCode = error,
            httpCode = response.code
        )
    }
}
