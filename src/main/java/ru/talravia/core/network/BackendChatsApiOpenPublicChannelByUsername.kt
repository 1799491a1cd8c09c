/*
 * Resolves a public channel username to a chat for the current user by posting to the channel-link
 * endpoint on the IO dispatcher. The username is trimmed and lowercased, and the reply must carry
 * ok=true and some chat ID. Its fields are then packed into a ChannelLinkOpenResult. Failures
 * along the way, including an error message sent by the server, are returned as a failed Result.
 */
package ru.talravia.core.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.util.Locale

internal suspend fun BackendChatsApi.openPublicChannelByUsernameBody(
    channelUsername: String,
    currentUserId: String,
): Result<ChannelLinkOpenResult> =
    withContext(Dispatchers.IO) {
        runCatching {
            // Locale.ROOT keeps lowercasing independent of the device locale, so "News" and " NEWS
            // " both send "news".
            val normalizedUsername =
                channelUsername
                    .trim()
                    .lowercase(Locale.ROOT)
            val normalizedUserId = currentUserId.trim()
            require(normalizedUsername.isNotEmpty()) { "Channel username is empty" }
            require(normalizedUserId.isNotEmpty()) { "Current user ID is empty" }

            val body =
                JSONObject()
                    .put("channelUsername", normalizedUsername)
                    .put("currentUserID", normalizedUserId)
                    .toString()

            val request =
                Request.Builder()
                    .url("${endpoints.getApiBaseUrl()}/group-chats/channel-link/open")
                    .post(body.toRequestBody(jsonMediaType))
                    .addHeader("Content-Type", "application/json")
                    .build()

            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    error("HTTP ${response.code}")
                }
                val root =
                    JSONObject(
                        response.body?.string().orEmpty().ifBlank { "{}" },
                    )
                // A 2xx status alone is not success: without ok=true the call fails with the
                // server's error text, or with a fixed message when that text is blank or absent.
                if (!root.optBoolean("ok", false)) {
                    error(root.optString("error").ifBlank { "Open channel failed" })
                }

                val chat = root.optJSONObject("chat")
                // The chat ID may come as chat.chatID, chat.id or a top-level chatID.
                val chatId =
                    chat?.optString("chatID")?.trim().orEmpty()
                        .ifEmpty { chat?.optString("id")?.trim().orEmpty() }
                        .ifEmpty { root.optString("chatID").trim() }
                // All three sources were blank, so no usable result can be built.
                if (chatId.isEmpty()) {
                    error("Missing chatID in response")
                }

                // joined is read from the top level but isBlocked from the chat object. Both
                // default to false when the key or the chat object is absent.
                ChannelLinkOpenResult(
                    chatId = chatId,
                    joined = root.optBoolean("joined", false),
                    isBlocked = chat?.optBoolean("isBlocked", false) ?: false,
                )
            }
        }
    }
