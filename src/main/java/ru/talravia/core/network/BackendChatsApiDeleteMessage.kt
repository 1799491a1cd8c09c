/*
 * Sends a delete request for one chat message and returns the server's ok flag inside a Result.
 * The IDs are trimmed and checked before any network call, then the JSON body is posted.
 * Validation errors, non-2xx statuses and unparsable replies all come back as a failed Result
 * instead of being thrown.
 */
package ru.talravia.core.network

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun BackendChatsApi.deleteMessageRequest(
    chatId: String,
    messageId: String,
    userId: String,
    forEveryone: Boolean,
    usersIds: List<String>
): Result<Boolean> =
    runCatching {
        val cId = chatId.trim()
        val mId = messageId.trim()
        val uId = userId.trim()
        require(cId.isNotEmpty()) { "Chat ID is empty" }
        require(mId.isNotEmpty()) { "Message ID is empty" }
        require(uId.isNotEmpty()) { "User ID is empty" }
        val payload = JSONObject()
            .put("chatID", cId)
            .put("messageID", mId)
            .put("userID", uId)
            .put("forEveryone", forEveryone)
        // Blank entries are dropped and duplicates collapsed, so [" a", "a", " "] becomes ["a"],
        // and usersIDs is left out when nothing remains.
        val normalizedUsers = usersIds
            .map(String::trim)
            .filter(String::isNotEmpty)
            .distinct()
        if (normalizedUsers.isNotEmpty()) {
            payload.put("usersIDs", JSONArray(normalizedUsers))
        }
        val req = Request.Builder()
            .url("${endpoints.apiBaseUrl}/chat/message/delete")
            .post(payload.toString().toRequestBody(jsonMediaType))
            .addHeader("Content-Type", "application/json")
            .build()
        client.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) throw IllegalStateException("HTTP ${resp.code}")
            // A blank body is read as {}, so a success status with no content yields false.
            val obj = JSONObject(resp.body?.string().orEmpty().ifBlank { "{}" })
            obj.optBoolean("ok", false)
        }
    }
