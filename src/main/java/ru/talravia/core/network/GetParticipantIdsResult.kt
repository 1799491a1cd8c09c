/*
 * Posts a trimmed event ID and returns the participant user IDs listed under "userIDs", converted
 * by toStringList. An error at any step, including a non-success HTTP status, comes back as
 * Result.failure.
 */
package ru.talravia.core.network

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Загружает UID участников события по POST /events/participants/ids.
 *
 * Контракт сервера:
 * - body: `{ "eventID": "..." }`
 * - response root: `{ "userIDs": ["..."] }`
 */
internal suspend fun BackendEventsApi.getParticipantIdsResult(
    eventId: String
): Result<List<String>> {
    return runCatching {
        val normalizedEventId = eventId.trim()
        require(normalizedEventId.isNotEmpty()) { "Event ID is empty" }

        val url = endpoints.getApiBaseUrl() + "/events/participants/ids"

        val requestJson = JSONObject()
            .put("eventID", normalizedEventId)

        val requestBody = requestJson
            .toString()
            .toRequestBody(jsonMediaType)

        val request = Request.Builder()
            .url(url)
            .post(requestBody)
            .addHeader("Content-Type", "application/json")
            .build()

        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                // A non-2xx code becomes an exception whose message carries the status, for
                // example "HTTP 404", and runCatching turns it into a failure.
                throw IllegalStateException("HTTP ${response.code}")
            }

            val responseText = response.body?.string().orEmpty()
            val json = JSONObject(responseText.ifBlank { "{}" })

            // An absent "userIDs" key makes optJSONArray return null, which is handed directly to
            // toStringList.
            json.optJSONArray("userIDs").toStringList()
        }
    }
}
