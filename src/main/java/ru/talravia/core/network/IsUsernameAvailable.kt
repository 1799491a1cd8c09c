/*
 * Asks the backend whether a username is free, posting it trimmed and lowercased on the IO
 * dispatcher and wrapping any failure in the Result.
 */
package ru.talravia.core.network

import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun BackendUserApi.isUsernameAvailableRequest(username: String): Result<Boolean> =
    withContext(Dispatchers.IO) {
        runCatching {
            // Locale.ROOT makes lowercasing independent of the device locale, so "Admin " is sent
            // as "admin".
            val clean = username.trim().lowercase(Locale.ROOT)
            if (clean.isEmpty()) throw IllegalArgumentException("Username is empty")
            val body = JSONObject()
                .put("username", clean)
            val request = Request.Builder()
                .url("${endpoints.getApiBaseUrl()}/users/username/available")
                .post(body.toString().toRequestBody(jsonMediaType))
                .addHeader("Content-Type", "application/json")
                .build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) error("HTTP ${response.code}")
                val payload = JSONObject(response.body?.string().orEmpty().ifBlank { "{}" })
                // An empty body or a missing field reads as unavailable rather than as an error.
                payload.optBoolean("available", false)
            }
        }
    }
