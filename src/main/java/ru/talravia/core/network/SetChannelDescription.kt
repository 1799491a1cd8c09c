/*
 * Posts a channel description change to the group-chat info update route and wraps the reply in a
 * GroupChatInfoUpdateResult holding the ok flag, any server error text and the HTTP code. Blank
 * IDs, network failures and non-JSON bodies fail the Result. HTTP error statuses do not fail it
 * and are reported inside the result value instead.
 */
package ru.talravia.core.network

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal class SetChannelDescription(
    private val chatId: String,
    private val currentUserId: String,
    private val description: String?,
    private val api: BackendChatsApi
) {

    suspend fun update(): Result<GroupChatInfoUpdateResult> =
        runCatching {
            val cid    = chatId.trim()
            val uid    = currentUserId.trim()
            require(cid.isNotEmpty()) { "Chat ID is empty" }
            require(uid.isNotEmpty()) { "Current user ID is empty" }

            val json = JSONObject()
                .put("chatID", cid)
                .put("currentUserID", uid)
                .put("description", description?.trim() ?: "")

            val request = Request.Builder()
                .url("${api.endpoints.getApiBaseUrl()}/group-chats/update-info")
                .post(json.toString().toRequestBody(api.jsonMediaType))
                .addHeader("Content-Type", "application/json")
                .build()

            api.client.newCall(request).execute().use { response ->
                val responseText = response.body?.string().orEmpty().ifBlank { "{}" }
                val payload      = JSONObject(responseText)
                val error        = payload.optString("error").takeIf { it.isNotBlank() }
                // On 2xx a missing ok counts as true. On any other status ok is forced to false,
                // and the code and error text are still kept.
                if (response.isSuccessful) {
                    GroupChatInfoUpdateResult(
                        payload.optBoolean("ok", true),
                        error,
                        response.code
                    )
                } else {
                    GroupChatInfoUpdateResult(false, error, response.code)
                }
            }
        }
}
