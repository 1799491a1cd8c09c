/*
 * Fetches a user's editable profile from the backend with a JSON POST, running on the IO
 * dispatcher so the blocking OkHttp call stays off the caller's thread. Validation errors, non-2xx
 * statuses and parse failures are caught by runCatching and come back as a failed Result, while a
 * response without a "user" object gives success with null.
 */
package ru.talravia.core.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Загружает редактируемый профиль.
 * Вход/выход: скрывает endpoint, заголовки и парсинг ответа от вызывающего кода; исключения возвращаются в Result.
 */
suspend fun BackendUserApi.getEditableProfileRequest(
    userId: String,
    requesterUserId: String? = null,
): Result<EditableUserProfile?> = withContext(Dispatchers.IO) {
    runCatching {
        val normalizedUserId = userId.trim()
        require(normalizedUserId.isNotEmpty()) { "User ID is empty" }
        val bodyJson = JSONObject()
            .put("userID", normalizedUserId)
            .apply {
                // A requester id that is null or blank after trimming is left out of the body
                // rather than sent empty.
                requesterUserId?.trim()?.takeIf(String::isNotEmpty)?.let { put("requesterUserID", it) }
            }
        val request = Request.Builder()
            .url("${endpoints.apiBaseUrl}/users/profile/get")
            .post(bodyJson.toString().toRequestBody(jsonMediaType))
            .addHeader("Content-Type", "application/json")
            .build()

        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                error("HTTP ${response.code}")
            }
            val responseJson = JSONObject(response.body?.string().orEmpty().ifBlank { "{}" })
            responseJson.optJSONObject("user")?.toEditableUserProfile()
        }
    }
}
