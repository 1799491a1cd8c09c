/*
 * Fetches the follower or following ids of a user with a JSON POST on the IO dispatcher, returning
 * failures inside the Result. The kind is validated locally, the returned ids are trimmed,
 * filtered and deduplicated, and a missing "ids" array gives an empty list.
 */
package ru.talravia.core.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Загружает id подписчиков или подписок пользователя.
 * Вход/выход: скрывает endpoint, заголовки и парсинг ответа от вызывающего кода; исключения возвращаются в Result.
 */
suspend fun BackendUserApi.getRelationUserIdsRequest(
    userId: String,
    kind: String,
): Result<List<String>> = withContext(Dispatchers.IO) {
    runCatching {
        val normalizedUserId = userId.trim()
        val normalizedKind = kind.trim().lowercase()
        // The kind is checked before the id, and check throws IllegalStateException unlike the
        // require below, so a bad kind and a blank id fail with different exception types; "
        // Followers " passes as "followers".
        check(normalizedKind == "followers" || normalizedKind == "following") { "Relation kind must be followers or following" }
        require(normalizedUserId.isNotEmpty()) { "User ID is empty" }
        val bodyJson = JSONObject()
            .put("userID", normalizedUserId)
            .put("kind", normalizedKind)
        val request = Request.Builder()
            .url("${endpoints.apiBaseUrl}/users/relation/ids")
            .post(bodyJson.toString().toRequestBody(jsonMediaType))
            .addHeader("Content-Type", "application/json")
            .build()

        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                error("HTTP ${response.code}")
            }
            val responseJson = JSONObject(response.body?.string().orEmpty().ifBlank { "{}" })
            val idsArray = responseJson.optJSONArray("ids") ?: return@use emptyList()
            // Пустые id отбрасываются, повторы убираются.
            buildList {
                for (position in 0 until idsArray.length()) {
                    val id = idsArray.optString(position).trim()
                    if (id.isNotEmpty()) {
                        add(id)
                    }
                }
            }.distinct()
        }
    }
}
