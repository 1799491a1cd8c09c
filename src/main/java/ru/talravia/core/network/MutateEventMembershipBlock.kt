/*
 * Sends an event ID and user ID as a JSON POST to a configurable backend path and reports whether
 * the change took effect. invoke trims and checks both IDs, builds the URL and body from api's
 * base URL and media type, runs the call synchronously, and turns any thrown error into a failed
 * Result.
 */
package ru.talravia.core.network

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import kotlin.io.use

internal class MutateEventMembershipBlock(
    private val eventId: String,
    private val userId: String,
    private val api: BackendEventsApi,
    private val path: String,
    private val successField: String,
    private val expectedValue: Boolean,
) {
    suspend operator fun invoke(): Result<Boolean> {
        return runCatching {
            val normalizedEventId = eventId.trim()
            val normalizedUserId = userId.trim()
            if (normalizedEventId.isEmpty()) throw IllegalArgumentException("Event ID is empty")
            if (normalizedUserId.isEmpty()) throw IllegalArgumentException("User ID is empty")

            val request = Request.Builder()
                .url("${api.endpoints.apiBaseUrl}$path")
                .post(
                    JSONObject()
                        .put("eventID", normalizedEventId)
                        .put("userID", normalizedUserId)
                        .toString()
                        .toRequestBody(api.jsonMediaType),
                )
                .addHeader("Content-Type", "application/json")
                .build()

            // execute blocks until the response arrives, and use closes the response even when a
            // check below throws.
            api.client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    throw IllegalStateException("HTTP ${response.code}")
                }

                // An empty or blank body is parsed as an empty object and so yields false, while a
                // body that is not JSON throws and becomes a failure.
                val payload = JSONObject(response.body?.string().orEmpty().ifBlank { "{}" })
                // A missing successField counts as matching, so a body of just {"ok":true} yields
                // true.
                payload.optBoolean("ok", false) &&
                    payload.optBoolean(successField, expectedValue) == expectedValue
            }
        }
    }
}
