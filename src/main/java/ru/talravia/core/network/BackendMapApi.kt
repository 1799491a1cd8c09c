/*
 * Loads the map's events, stories and live streams by sending a JSON body in a POST to one of
 * three list endpoints and turning the returned array into summary objects. Each public suspend
 * function moves to the IO dispatcher, builds its request, runs the call synchronously on a shared
 * client and wraps any failure in a failed Result through runCatching. Failures include a non-2xx
 * status, a network error and a body that is not JSON. Private extension functions on a nullable
 * JSONArray convert the arrays and silently drop rows that lack required ids or usable
 * coordinates, so callers get only complete entries.
 */
package ru.talravia.core.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

class BackendMapApi(
    private val endpoints: BackendEndpoints,
    enableLogs: Boolean
) {
    /**
     * Built once per instance and reused by all three calls; enableLogs is only passed through to
     * the factory.
     */
    private val client = NetworkFactory.createHttpClient(enableLogs)
    private val jsonMediaType = "application/json; charset=utf-8".toMediaType()

    /**
     * The theme is trimmed, and a null or blank theme leaves the key out entirely, so "  music "
     * sends {"theme":"music"} while "   " sends {}.
     */
    suspend fun getMapEvents(theme: String? = null): Result<List<MapEventSummary>> = withContext(Dispatchers.IO) {
        runCatching {
            val body = JSONObject().apply {
                theme?.trim()?.takeIf { it.isNotEmpty() }?.let { put("theme", it) }
            }
            val request = Request.Builder()
                .url("${endpoints.apiBaseUrl}/events/map/list")
                .post(body.toString().toRequestBody(jsonMediaType))
                .addHeader("Content-Type", "application/json")
                .build()

            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) error("HTTP ${response.code}")
                // A missing or blank body becomes "{}" so the JSONObject constructor does not
                // throw; a missing "events" key then yields null, which toMapEvents turns into an
                // empty list instead of a failure.
                val raw = response.body?.string().orEmpty().ifBlank { "{}" }
                val json = JSONObject(raw)
                return@use json.optJSONArray("events").toMapEvents()
            }
        }
    }

    suspend fun getMapStories(viewerUserId: String): Result<List<MapStorySummary>> = withContext(Dispatchers.IO) {
        runCatching {
            // Unlike theme, the id is always sent, even when trimming leaves it empty.
            val body = JSONObject().put("viewerUserID", viewerUserId.trim())
            val request = Request.Builder()
                .url("${endpoints.apiBaseUrl}/stories/map/list")
                .post(body.toString().toRequestBody(jsonMediaType))
                .addHeader("Content-Type", "application/json")
                .build()

            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) error("HTTP ${response.code}")
                val raw = response.body?.string().orEmpty().ifBlank { "{}" }
                val json = JSONObject(raw)
                return@use json.optJSONArray("stories").toMapStories()
            }
        }
    }

    suspend fun getMapLiveStreams(bounds: MapLatLngBoundsPayload?, limit: Int = 200): Result<List<MapLiveStreamSummary>> = withContext(Dispatchers.IO) {
        runCatching {
            val body = JSONObject().apply {
                // The limit is clamped before sending: 0 becomes 1, 1000 becomes 500, and the
                // default 200 passes unchanged.
                put("limit", limit.coerceIn(1, 500))
                // With null bounds only the limit is sent; otherwise all four edges go as separate
                // numeric fields.
                bounds?.let {
                    put("minLat", it.minLat)
                    put("maxLat", it.maxLat)
                    put("minLng", it.minLng)
                    put("maxLng", it.maxLng)
                }
            }
            val request = Request.Builder()
                .url("${endpoints.apiBaseUrl}/live/list/map")
                .post(body.toString().toRequestBody(jsonMediaType))
                .addHeader("Content-Type", "application/json")
                .build()

            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) error("HTTP ${response.code}")
                val raw = response.body?.string().orEmpty().ifBlank { "{}" }
                val json = JSONObject(raw)
                json.optJSONArray("streams").toMapLiveStreams()
            }
        }
    }

    /**
     * A row is kept only if it is an object, has a location that toMapLocation can parse, and has
     * a non-empty id and organizer. Skipped rows raise no error, so the result can be shorter than
     * the array.
     */
    private fun JSONArray?.toMapEvents(): List<MapEventSummary> {
        if (this == null) return emptyList()
        val list = mutableListOf<MapEventSummary>()
        for (i in 0 until length()) {
            val row = optJSONObject(i) ?: continue
            val location = row.optJSONObject("location")?.toMapLocation() ?: continue
            val id = row.optString("id").trim()
            val organizer = row.optString("organizer").trim()
            if (id.isEmpty() || organizer.isEmpty()) continue
            list += MapEventSummary(
                id = id,
                organizerId = organizer,
                name = row.optString("name").trim(),
                description = row.optString("description").trim(),
                startIso = row.optString("start").trim().ifEmpty { null },
                endIso = row.optString("end").trim().ifEmpty { null },
                previewImageUrl = row.optString("c_mainImageURL").trim().ifEmpty {
                    // The c_mainImageURL field is preferred, mainImageURL is the fallback, and the
                    // URL is null only when both are blank.
                    row.optString("mainImageURL").trim().ifEmpty { null }
                },
                participantsCount = row.optInt("participantsCount", 0).coerceAtLeast(0),
                location = location
            )
        }
        return list
    }

    /**
     * Follows the same skip rules as events, with authorID in place of organizer; missing text
     * fields become null rather than empty strings.
     */
    private fun JSONArray?.toMapStories(): List<MapStorySummary> {
        if (this == null) return emptyList()
        val list = mutableListOf<MapStorySummary>()
        for (i in 0 until length()) {
            val row = optJSONObject(i) ?: continue
            val location = row.optJSONObject("location")?.toMapLocation() ?: continue
            val id = row.optString("id").trim()
            val authorId = row.optString("authorID").trim()
            if (id.isEmpty() || authorId.isEmpty()) continue
            list += MapStorySummary(
                id = id,
                authorId = authorId,
                thumbnailUrl = row.optString("thumbnailImageURL").trim().ifEmpty { null },
                mediaUrl = row.optString("mediaURL").trim().ifEmpty { null },
                createdIso = row.optString("created").trim().ifEmpty { null },
                caption = row.optString("caption").trim().ifEmpty { null },
                isSeen = row.optBoolean("isSeen", false),
                location = location
            )
        }
        return list
    }

    /**
     * Streams need no nested location; coordinates are read directly with optDouble, which yields
     * NaN when a field is missing or not numeric.
     */
    private fun JSONArray?.toMapLiveStreams(): List<MapLiveStreamSummary> {
        if (this == null) return emptyList()
        val out = mutableListOf<MapLiveStreamSummary>()
        for (i in 0 until length()) {
            val row = optJSONObject(i) ?: continue
            val id = row.optString("id").trim()
            val hostID = row.optString("hostUserID").trim()
            if (id.isEmpty() || hostID.isEmpty()) continue
            out += MapLiveStreamSummary(
                id = id,
                hostUserId = hostID,
                hostUsername = row.optString("hostUsername").trim(),
                title = row.optString("title").trim(),
                viewersCount = row.optInt("viewersCount", 0).coerceAtLeast(0),
                startedAtMs = row.optLong("startedAt", 0L).coerceAtLeast(0L),
                latitude = row.optDouble("latitude"),
                longitude = row.optDouble("longitude")
            )
        }
        // The filter removes rows whose coordinates came back NaN, for example a stream with no
        // "latitude" key, after they were built above.
        return out.filter { it.latitude.isFinite() && it.longitude.isFinite() }
    }

    /**
     * Coordinates are read through optString and then parsed, so both 55.7 and "55.7" give 55.7. A
     * missing or non-numeric value returns null, which makes the caller drop the whole row.
     */
    private fun JSONObject.toMapLocation(): MapLocationPayload? {
        val latitude = optString("latitude").toDoubleOrNull() ?: return null
        val longitude = optString("longitude").toDoubleOrNull() ?: return null
        val name = optString("name").trim().ifEmpty { null }
        return MapLocationPayload(name = name, latitude = latitude, longitude = longitude)
    }
}
