/*
 * Looks up the email bound to a username through a JSON POST on the IO dispatcher, wrapping every
 * failure in a Result; success with null means the backend returned no usable email.
 */
package ru.talravia.core.network

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Возвращает email владельца по username.
 * Вход/выход: принимает username и возвращает email или `null`, не раскрывая дополнительных профильных полей.
 */
suspend fun BackendUserApi.getEmailByUsernameRequest(username: String): Result<String?> = withContext(Dispatchers.IO) {
    runCatching {
        // Locale.ROOT keeps the lowercasing independent of the device locale, so " Alice " is sent
        // as "alice" on every device.
        val normalizedUsername = username.trim().lowercase(Locale.ROOT)
        require(normalizedUsername.isNotEmpty()) { "Username is empty" }
        // Поиск email по username.
        val bodyJson = JSONObject()
            .put("username", normalizedUsername)
            .toString()
        val request = Request.Builder()
            .url("${endpoints.apiBaseUrl}/users/email/get")
            .post(bodyJson.toRequestBody(jsonMediaType))
            .addHeader("Content-Type", "application/json")
            .build()

        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                error("HTTP ${response.code}")
            }
            val responseJson = JSONObject(response.body?.string().orEmpty().ifBlank { "{}" })
            // optString yields an empty string when "email" is absent, so a missing or blank email
            // becomes null rather than "".
            responseJson.optString("email").takeIf(String::isNotBlank)
        }
    }
}
