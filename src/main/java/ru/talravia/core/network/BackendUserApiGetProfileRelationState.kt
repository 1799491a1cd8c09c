/*
 * Asks the backend how two users relate and turns the JSON answer into a ProfileRelationState,
 * running the blocking call on the IO dispatcher and returning any failure inside the Result.
 * Missing flags default to false, and the call and message permissions are derived from explicit
 * flags, the block flags and optional denial reasons.
 */
package ru.talravia.core.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Загружает состояние связи между текущим и другим пользователем.
 * Вход/выход: скрывает endpoint, заголовки и парсинг ответа от вызывающего кода; исключения возвращаются в Result.
 */
suspend fun BackendUserApi.getProfileRelationStateRequest(
    currentUserId: String,
    otherUserId: String,
): Result<ProfileRelationState> = withContext(Dispatchers.IO) {
    runCatching {
        // Both ids are trimmed and checked before any network work, so blank input fails fast with
        // IllegalArgumentException inside the Result.
        val normalizedCurrentUserId = currentUserId.trim()
        val normalizedOtherUserId = otherUserId.trim()
        require(normalizedCurrentUserId.isNotEmpty()) { "Current user ID is empty" }
        require(normalizedOtherUserId.isNotEmpty()) { "Other user ID is empty" }
        val bodyJson = JSONObject()
            .put("currentUserID", normalizedCurrentUserId)
            .put("otherUserID", normalizedOtherUserId)
        val request = Request.Builder()
            .url("${endpoints.apiBaseUrl}/users/profile/relation-state")
            .post(bodyJson.toString().toRequestBody(jsonMediaType))
            .addHeader("Content-Type", "application/json")
            .build()

        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                error("HTTP ${response.code}")
            }
            // A blank body is treated as "{}", so every flag falls back to its default instead of
            // the JSON parser throwing.
            val responseJson = JSONObject(response.body?.string().orEmpty().ifBlank { "{}" })
            val isUserBlocked = responseJson.optBoolean("isUserBlocked", false)
            val isCurrentUserBlocked = responseJson.optBoolean("isCurrentUserBlocked", false)
            // The reasons are normalized first because their presence picks the permission branch
            // below: a non-null reason forces canCall or canMessage to false whatever the server
            // sent.
            val callDeniedReason = normalizeOptionalDeniedReason(responseJson.opt("callDeniedReason"))
            val messageDeniedReason = normalizeOptionalDeniedReason(responseJson.opt("messageDeniedReason"))
            // An explicit canCall or canMessage from the server outranks the block flags, which
            // only supply the default: isCurrentUserBlocked true with canCall true still gives
            // true, while the same block with the field absent gives false.
            ProfileRelationState(
                isUserBlocked = isUserBlocked,
                isCurrentUserBlocked = isCurrentUserBlocked,
                isFollowing = responseJson.optBoolean("isFollowing", false),
                isFollowRequested = responseJson.optBoolean("isFollowRequested", false),
                canViewPrivateProfile = responseJson.optBoolean("canViewPrivateProfile", false),
                canCall = if (callDeniedReason == null) {
                    // Без поля canCall звонок разрешён, только если ни одна сторона не заблокирована.
                    responseJson.optBoolean("canCall", !isUserBlocked && !isCurrentUserBlocked)
                } else {
                    false
                },
                callDeniedReason = callDeniedReason,
                canMessage = if (messageDeniedReason == null) {
                    // Без поля canMessage сообщения разрешены, только если ни одна сторона не заблокирована.
                    responseJson.optBoolean("canMessage", !isUserBlocked && !isCurrentUserBlocked)
                } else {
                    false
                },
                messageDeniedReason = messageDeniedReason,
            )
        }
    }
}
