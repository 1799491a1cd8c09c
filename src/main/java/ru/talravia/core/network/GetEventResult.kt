/*
 * Builds a JSON POST carrying the trimmed event ID, runs it synchronously on the shared client,
 * and parses the "event" object into EventDetails via toEventDetails. A blank ID, a non-success
 * HTTP status, malformed JSON or a parse error is caught by runCatching and returned as
 * Result.failure rather than thrown.
 */
package ru.talravia.core.network

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Загружает одно событие по POST /events/get.
 *
 * Контракт сервера:
 * - body: `{ "eventID": "..." }`
 * - response root: `{ "event": {...}|null }`
 *
 * Возвращает `Result.success(null)`, если сервер ответил корректно, но события нет.
 */
internal suspend fun BackendEventsApi.getEventResult(
    eventId: String
): Result<EventDetails?> {
    return runCatching {
        val normalizedEventId = eventId.trim()
        require(normalizedEventId.isNotEmpty()) { "Event ID is empty" }

        val url = endpoints.getApiBaseUrl() + "/events/get"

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
                throw IllegalStateException("HTTP ${response.code}")
            }

            val responseText = response.body?.string().orEmpty()
            // A blank or missing body is treated as "{}", so optJSONObject yields null and the
            // call returns success(null) instead of failing on JSON parsing.
            val json = JSONObject(responseText.ifBlank { "{}" })

            json.optJSONObject("event")
                ?.let { toEventDetails(it) }
        }
    }
}
