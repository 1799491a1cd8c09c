/*
 * Adds and removes group chat members, and can also set an admin, in one JSON POST, returning a
 * GroupChatMembersUpdateResult with the ok flag, the server's error text and the HTTP code. Unlike
 * the other chat calls, a non-2xx status does not throw: it is reported inside a successful
 * Result, so callers must check the flag. Validation errors and unparsable reply bodies still
 * produce a failed Result.
 */
package ru.talravia.core.network

import kotlin.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun BackendChatsApi.updateGroupChatMembersBody(
    chatId: String,
    currentUserId: String,
    addUserIds: List<String>,
    removeUserIds: List<String>,
    adminId: String?
): Result<GroupChatMembersUpdateResult> = withContext(Dispatchers.IO) {
    runCatching {
        val normalizedChatId = chatId.trim()
        val normalizedCurrentUserId = currentUserId.trim()
        require(normalizedChatId.isNotEmpty()) { "Chat ID is empty" }
        require(normalizedCurrentUserId.isNotEmpty()) { "Current user ID is empty" }
        // IDs are trimmed, blanks are dropped and duplicates removed, so [" u1", "u1", ""] becomes
        // ["u1"].
        val normalizedAddIds = addUserIds
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .distinct()
        val normalizedRemoveIds = removeUserIds
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .distinct()
        // At least one change is required; empty lists together with a null or blank adminId fail
        // before any request.
        require(normalizedAddIds.isNotEmpty() ||
            normalizedRemoveIds.isNotEmpty() ||
            !adminId.isNullOrBlank()
        ) { "Nothing to update" }

        val payload = JSONObject()
            .put("chatID", normalizedChatId)
            .put("currentUserID", normalizedCurrentUserId)
            .put("addUserIDs", JSONArray(normalizedAddIds))
            .put("removeUserIDs", JSONArray(normalizedRemoveIds))
        // adminID is sent only when it is non-blank; otherwise the key is left out.
        adminId?.trim()?.takeIf { it.isNotEmpty() }?.let { payload.put("adminID", it) }

        val request = Request.Builder()
            .url(endpoints.getApiBaseUrl() + "/group-chats/update-members")
            .post(payload.toString().toRequestBody(jsonMediaType))
            .addHeader("Content-Type", "application/json")
            .build()

        client.newCall(request).execute().use { response ->
            val body = response.body?.string().orEmpty().ifBlank { "{}" }
            val json = JSONObject(body)
            val errorMessage = json.optString("error").takeIf { it.isNotBlank() }
            if (!response.isSuccessful) {
                GroupChatMembersUpdateResult(
                    false,
                    errorMessage,
                    response.code
                )
            } else {
                GroupChatMembersUpdateResult(
                    json.optBoolean("ok", true),
                    errorMessage,
                    response.code
                )
            }
        }
    }
}
