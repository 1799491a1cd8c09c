/*
 * Registers a user's push token with the backend by POSTing JSON to /push/token under the API base
 * URL, and returns the reply's ok flag inside a Result. Blank IDs, transport errors and non-2xx
 * replies become failures rather than thrown exceptions.
 */
package ru.talravia.core.network

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal class SetPushTokenRequest(
    private val userId: String,
    private val token: String,
    private val platform: String,
    private val languageCode: String,
    private val api: BackendUserApi
) {
    suspend operator fun invoke(): Result<Boolean> = runCatching {
        val normalizedUserId = userId.trim()
        val normalizedToken = token.trim()
        require(normalizedUserId.isNotEmpty()) { "User ID is empty" }
        require(normalizedToken.isNotEmpty()) { "Push token is empty" }
        // A blank platform falls back to "android" and a blank language to "en". updatedAtMs is
        // the device clock at send time.
        val body = JSONObject()
            .put("userID", normalizedUserId)
            .put("token", normalizedToken)
            .put("platform", platform.trim().ifEmpty { "android" })
            .put("languageCode", languageCode.trim().ifEmpty { "en" })
            .put("updatedAtMs", System.currentTimeMillis())

        val req = Request.Builder()
            .url(api.endpoints.apiBaseUrl + "/push/token")
            .post(body.toString().toRequestBody(api.jsonMediaType))
            .addHeader("Content-Type", "application/json")
            .build()

        api.client.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) {
                // The error body goes into the failure message, so a 400 reply reads as "HTTP
                // 400:" followed by the server's text.
                val details = resp.body?.string().orEmpty()
                throw IllegalStateException("HTTP ${resp.code}: $details")
            }
            val raw = resp.body?.string().orEmpty()
            val json = JSONObject(raw.ifBlank { "{}" })
            json.optBoolean("ok", false)
        }
    }
}
