package ru.talravia.core.network

import android.net.Uri
import androidx.core.net.toUri
import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

class BackendEventsApi(
    private val endpoints: BackendEndpoints,
    enableLogs: Boolean,
) {
    private val client = NetworkFactory.createHttpClient(enableLogs)
    private val jsonMediaType = "application/json; charset=utf-8".toMediaType()

    suspend fun uploadEventMedia(
        userId: String,
        eventId: String,
        index: Int,
        compressed: Boolean,
        payloadBytes: ByteArray,
        contentType: String,
    ): Result<String> = withContext(Dispatchers.IO) {
        runCatching {
            // Example: user "u1", event "e1", index 2, compressed, "image/png" gives
            // "events/u1/e1/c_2.png". The "c_" prefix keeps compressed and original files of one
            // index apart.
            val ext = storageExtensionFor(contentType)
            val base = if (compressed) "c_$index" else index.toString()
            val path = "events/$userId/$eventId/$base.$ext"
            uploadSignedMedia(path = path, payloadBytes = payloadBytes, contentType = contentType)
        }
    }

    suspend fun createEvent(
        eventId: String,
        organizerId: String,
        name: String,
        description: String,
        startIso: String,
        endIso: String,
        theme: String,
        privacy: String,
        mainImageUrl: String,
        compressedMainImageUrl: String,
        imageUrls: List<String>,
        compressedImageUrls: List<String>,
        url: String? = null,
        locationName: String? = null,
        locationLatitude: Double? = null,
        locationLongitude: Double? = null,
    ): Result<Boolean> = withContext(Dispatchers.IO) {
        runCatching {
            val payload = JSONObject()
                .put("id", eventId)
                .put("organizer", organizerId)
                .put("name", name)
                .put("description", description)
                .put("start", startIso)
                .put("end", endIso)
                .put("theme", theme)
                .put("privacy", privacy)
                .put("mainImageURL", mainImageUrl)
                .put("c_mainImageURL", compressedMainImageUrl)
                .put("imagesURLs", JSONArray(imageUrls))
                .put("c_imagesURLs", JSONArray(compressedImageUrls))

            if (!url.isNullOrBlank()) payload.put("url", url)
            if (!locationName.isNullOrBlank() && locationLatitude != null && locationLongitude != null) {
                payload.put(
                    "location",
                    JSONObject()
                        .put("name", locationName)
                        .put("latitude", locationLatitude.toString())
                        .put("longitude", locationLongitude.toString()),
                )
            }

            val request = Request.Builder()
                .url("${endpoints.apiBaseUrl}/events/create")
                .post(payload.toString().toRequestBody(jsonMediaType))
                .addHeader("Content-Type", "application/json")
                .build()

            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) error("HTTP ${response.code}")
                val raw = response.body?.string().orEmpty()
                // A blank body becomes an empty object so lookups return defaults; a body that is
                // not JSON throws and becomes a failed Result.
                val json = JSONObject(raw.ifBlank { "{}" })
                // A blank body or missing "success" yields false, not a failure; only a non-2xx
                // status or unparsable JSON fails the Result.
                json.optBoolean("success")
            }
        }
    }

    suspend fun getEvent(eventId: String): Result<EventDetails?> = withContext(Dispatchers.IO) {
        runCatching {
            val request = Request.Builder()
                .url("${endpoints.apiBaseUrl}/events/${Uri.encode(eventId)}")
                .get()
                .build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) error("HTTP ${response.code}")
                val raw = response.body?.string().orEmpty()
                val json = JSONObject(raw.ifBlank { "{}" })
                // A successful Result can still hold null when "event" is absent or lacks an id or
                // organizer.
                toEventDetails(json.optJSONObject("event"))
            }
        }
    }

    suspend fun getUserEvents(
        userId: String,
        pageIndex: Int = 0,
        limit: Int = 30,
        onlyPublic: Boolean = true,
    ): Result<UserEventsPage> = getUserEventsPage(
        path = "/users/events/list",
        userId = userId,
        pageIndex = pageIndex,
        limit = limit,
        onlyPublic = onlyPublic,
    )

    suspend fun getUserJoinedEvents(
        userId: String,
        pageIndex: Int = 0,
        limit: Int = 30,
    ): Result<UserEventsPage> = getUserEventsPage(
        path = "/users/events/joined/list",
        userId = userId,
        pageIndex = pageIndex,
        limit = limit,
        onlyPublic = null,
    )

    suspend fun getAllUserEvents(
        userId: String,
        onlyPublic: Boolean = true,
        limit: Int = 50,
    ): Result<List<UserEventSummary>> = withContext(Dispatchers.IO) {
        runCatching {
            // Events can shift between pages while paging, so ids are deduplicated; the first copy
            // wins and its order is kept.
            val seenIds = LinkedHashSet<String>()
            val collected = ArrayList<UserEventSummary>()
            var page = 0

            // Stops only on a page shorter than the limit. With limit 50, 120 events take pages of
            // 50, 50 and 20; exactly 100 events take a third, empty request. Any failed page fails
            // the whole result, discarding what was collected.
            while (true) {
                val current = getUserEvents(
                    userId = userId,
                    pageIndex = page,
                    limit = limit,
                    onlyPublic = onlyPublic,
                ).getOrThrow()

                current.events.forEach { event ->
                    if (seenIds.add(event.id)) {
                        collected += event
                    }
                }

                if (current.events.size < limit) break
                page += 1
            }

            collected
        }
    }

    suspend fun getAllUserJoinedEvents(
        userId: String,
        limit: Int = 50,
    ): Result<List<UserEventSummary>> = withContext(Dispatchers.IO) {
        runCatching {
            val seenIds = LinkedHashSet<String>()
            val collected = ArrayList<UserEventSummary>()
            var page = 0

            // Same paging and dedup rules as getAllUserEvents, without the public filter.
            while (true) {
                val current = getUserJoinedEvents(
                    userId = userId,
                    pageIndex = page,
                    limit = limit,
                ).getOrThrow()

                current.events.forEach { event ->
                    if (seenIds.add(event.id)) {
                        collected += event
                    }
                }

                if (current.events.size < limit) break
                page += 1
            }

            collected
        }
    }

    suspend fun getEventStates(
        userId: String,
        eventIds: List<String>,
    ): Result<EventStatesResult> = withContext(Dispatchers.IO) {
        runCatching {
            // Ids are trimmed, blanks dropped and duplicates removed; for example [" a", "a", ""]
            // becomes ["a"].
            val cleanIds = eventIds
                .map { it.trim() }
                .filter { it.isNotEmpty() }
                .distinct()
            // With no usable ids, no request is made and both sets are empty.
            if (cleanIds.isEmpty()) return@runCatching EventStatesResult()

            val payload = JSONObject()
                .put("userId", userId)
                .put("eventIds", JSONArray(cleanIds))

            val request = Request.Builder()
                .url("${endpoints.eventsBatchUrl}?action=getStates")
                .post(payload.toString().toRequestBody(jsonMediaType))
                .addHeader("Content-Type", "application/json")
                .build()

            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) error("HTTP ${response.code}")
                val raw = response.body?.string().orEmpty()
                val json = JSONObject(raw.ifBlank { "{}" })
                EventStatesResult(
                    participatedEventIds = toStringSet(json.optJSONArray("participated")),
                    savedEventIds = toStringSet(json.optJSONArray("saved")),
                )
            }
        }
    }

    suspend fun getParticipantIds(eventId: String): Result<List<String>> = withContext(Dispatchers.IO) {
        runCatching {
            val payload = JSONObject().put("eventId", eventId)
            val request = Request.Builder()
                .url("${endpoints.eventsBatchUrl}?action=getParticipants")
                .post(payload.toString().toRequestBody(jsonMediaType))
                .addHeader("Content-Type", "application/json")
                .build()

            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) error("HTTP ${response.code}")
                val raw = response.body?.string().orEmpty()
                val json = JSONObject(raw.ifBlank { "{}" })
                json.optJSONArray("participantIds").toStringList()
            }
        }
    }

    suspend fun joinEvent(eventId: String, userId: String): Result<Boolean> = withContext(Dispatchers.IO) {
        mutateEventMembership(
            path = "/events/join",
            eventId = eventId,
            userId = userId,
            successField = "joined",
        )
    }

    suspend fun leaveEvent(eventId: String, userId: String): Result<Boolean> = withContext(Dispatchers.IO) {
        mutateEventMembership(
            path = "/events/leave",
            eventId = eventId,
            userId = userId,
            successField = "left",
        )
    }

    suspend fun saveEvent(eventId: String, userId: String): Result<Boolean> = withContext(Dispatchers.IO) {
        mutateEventMembership(
            path = "/events/save",
            eventId = eventId,
            userId = userId,
            successField = "saved",
        )
    }

    /**
     * Succeeds only when the response reports "saved" as false, unlike the other three calls,
     * which expect their field to be true.
     */
    suspend fun unsaveEvent(eventId: String, userId: String): Result<Boolean> = withContext(Dispatchers.IO) {
        mutateEventMembership(
            path = "/events/unsave",
            eventId = eventId,
            userId = userId,
            successField = "saved",
            expectedValue = false,
        )
    }

    /**
     * Two steps: the backend returns an upload URL and a public URL for the path, the bytes are
     * PUT to the upload URL, and the public URL is returned. Nothing is returned unless both steps
     * succeed.
     */
    private suspend fun uploadSignedMedia(
        path: String,
        payloadBytes: ByteArray,
        contentType: String,
    ): String {
        val signRequestJson = JSONObject()
            .put("path", path)
            .put("contentType", contentType)

        val signRequest = Request.Builder()
            .url("${endpoints.apiBaseUrl}/storage/sign-upload")
            .post(signRequestJson.toString().toRequestBody(jsonMediaType))
            .addHeader("Content-Type", "application/json")
            .build()

        val (uploadUrl, publicUrl) = client.newCall(signRequest).execute().use { response ->
            if (!response.isSuccessful) error("HTTP ${response.code}")
            val raw = response.body?.string().orEmpty()
            val json = JSONObject(raw.ifBlank { "{}" })
            val uploadURL = json.optString("uploadURL").trim()
            val publicURL = json.optString("publicURL").trim()
            // Both URLs are required; the upload cannot proceed without one, and the caller needs
            // the other.
            if (uploadURL.isEmpty() || publicURL.isEmpty()) {
                error("Storage sign-upload response is incomplete")
            }
            uploadURL to publicURL
        }

        val uploadRequest = Request.Builder()
            .url(uploadUrl)
            .put(payloadBytes.toRequestBody(contentType.toMediaType()))
            .addHeader("Content-Type", contentType)
            .build()

        client.newCall(uploadRequest).execute().use { response ->
            if (!response.isSuccessful) error("HTTP ${response.code}")
        }

        return publicUrl
    }

    private fun storageExtensionFor(contentType: String): String {
        // Matching ignores case and surrounding spaces; "image/heif" shares "heic" and "image/jpg"
        // shares "jpg". Any other type is stored as "bin".
        return when (contentType.trim().lowercase()) {
            "image/png" -> "png"
            "image/webp" -> "webp"
            "image/heic", "image/heif" -> "heic"
            "image/jpeg", "image/jpg" -> "jpg"
            else -> "bin"
        }
    }

    private suspend fun mutateEventMembership(
        path: String,
        eventId: String,
        userId: String,
        successField: String,
        expectedValue: Boolean = true,
    ): Result<Boolean> = withContext(Dispatchers.IO) {
        runCatching {
            val payload = JSONObject()
                .put("userId", userId)
                .put("eventId", eventId)

            val request = Request.Builder()
                .url("${endpoints.apiBaseUrl}$path")
                .post(payload.toString().toRequestBody(jsonMediaType))
                .addHeader("Content-Type", "application/json")
                .build()

            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) error("HTTP ${response.code}")
                val raw = response.body?.string().orEmpty()
                val json = JSONObject(raw.ifBlank { "{}" })
                // optBoolean yields false for a missing field. For unsave (expectedValue false), a
                // successful response without "saved" therefore counts as done.
                json.optBoolean("success") && json.optBoolean(successField) == expectedValue
            }
        }
    }

    private suspend fun getUserEventsPage(
        path: String,
        userId: String,
        pageIndex: Int,
        limit: Int,
        onlyPublic: Boolean?,
    ): Result<UserEventsPage> = withContext(Dispatchers.IO) {
        runCatching {
            val uri = "${endpoints.apiBaseUrl}$path".toUri().buildUpon()
                .appendQueryParameter("userId", userId)
                .appendQueryParameter("pageIndex", pageIndex.toString())
                .appendQueryParameter("limit", limit.toString())
                .apply {
                    // Null means the parameter is omitted, not sent as "false".
                    if (onlyPublic != null) {
                        appendQueryParameter("onlyPublic", onlyPublic.toString())
                    }
                }
                .build()

            val request = Request.Builder().url(uri.toString()).get().build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) error("HTTP ${response.code}")
                val raw = response.body?.string().orEmpty()
                val json = JSONObject(raw.ifBlank { "{}" })
                val eventsJson = json.optJSONArray("events") ?: JSONArray()
                val events = buildList {
                    for (i in 0 until eventsJson.length()) {
                        // Entries that are not objects or lack an id are skipped, so a page can
                        // hold fewer events than the server sent.
                        toUserEventSummary(eventsJson.optJSONObject(i))?.let(::add)
                    }
                }
                UserEventsPage(
                    events = events,
                    pageIndex = json.optInt("pageIndex", pageIndex).coerceAtLeast(0),
                    limit = json.optInt("limit", limit).coerceAtLeast(1),
                )
            }
        }
    }

    private fun JSONArray?.toStringList(): List<String> {
        if (this == null) return emptyList()
        val out = ArrayList<String>(length())
        for (i in 0 until length()) {
            val value = optString(i).trim()
            if (value.isNotEmpty()) out += value
        }
        return out
    }

    private fun JSONArray?.toStringSet(): Set<String> = toStringList().toSet()

    private fun toEventDetails(json: JSONObject?): EventDetails? {
        if (json == null) return null
        val id = json.optString("id").trim()
        // Accepts either "organizer" or "organizerID"; without an id and an organizer the event is
        // discarded.
        val organizerId = json.optString("organizer").trim().ifEmpty { json.optString("organizerID").trim() }
        if (id.isEmpty() || organizerId.isEmpty()) return null

        val locationJson = json.optJSONObject("location")
        val locationPayload = locationJson?.let {
            // If either coordinate is missing or not numeric, the whole location is dropped
            // instead of keeping a partial one.
            val lat = it.optString("latitude").toDoubleOrNull()
            val lon = it.optString("longitude").toDoubleOrNull()
            if (lat == null || lon == null) {
                null
            } else {
                MapLocationPayload(
                    name = it.optString("name").trim().takeIf(String::isNotEmpty),
                    latitude = lat,
                    longitude = lon,
                )
            }
        }

        return EventDetails(
            id = id,
            organizerId = organizerId,
            name = json.optString("name").trim(),
            description = json.optString("description").trim(),
            createdAt = json.optString("created").trim().takeIf(String::isNotEmpty),
            start = json.optString("start").trim().takeIf(String::isNotEmpty),
            end = json.optString("end").trim().takeIf(String::isNotEmpty),
            theme = json.optString("theme").trim(),
            privacy = json.optString("privacy").trim(),
            mainImageUrl = json.optString("mainImageURL").trim().takeIf(String::isNotEmpty),
            compressedMainImageUrl = json.optString("c_mainImageURL").trim().takeIf(String::isNotEmpty),
            imageUrls = json.optJSONArray("imagesURLs").toStringList(),
            compressedImageUrls = json.optJSONArray("c_imagesURLs").toStringList(),
            url = json.optString("url").trim().takeIf(String::isNotEmpty),
            participantsCount = json.optInt("participantsCount", 0).coerceAtLeast(0),
            location = locationPayload,
        )
    }

    private fun toUserEventSummary(json: JSONObject?): UserEventSummary? {
        if (json == null) return null
        // Accepts either "id" or "eventID"; an entry with neither is dropped.
        val id = json.optString("id").trim().ifEmpty { json.optString("eventID").trim() }
        if (id.isEmpty()) return null

        // A location object gives its name or "city, country", a plain string is used as is, and
        // "cityAndCountry" is the last fallback.
        val locationLabel = when (val rawLocation = json.opt("location")) {
            is JSONObject -> rawLocation.toLocationLabel()
            is String -> rawLocation.trim().takeIf { it.isNotBlank() }
            else -> null
        } ?: json.optString("cityAndCountry").trim().takeIf { it.isNotBlank() }

        val compressedMainImageUrl = json.optString("c_mainImageURL").trim().ifBlank {
            json.optString("cMainImageURL").trim()
        }.takeIf { it.isNotBlank() }

        // Tries "mainImageURL", then "mainImageUrl", then the first non-blank entry of
        // "imagesURLs".
        val mainImageUrl = json.optString("mainImageURL").trim().ifBlank {
            json.optString("mainImageUrl").trim()
        }.ifBlank {
            json.optJSONArray("imagesURLs").toStringList().firstOrNull { it.isNotBlank() }.orEmpty()
        }.takeIf { it.isNotBlank() }

        // The compressed image is preferred for the cover, so it is null only when both sources
        // are empty.
        val coverImageUrl = compressedMainImageUrl ?: mainImageUrl

        val startMs = parseEpochMsLikeValue(json.opt("start"))
        val endMs = parseEpochMsLikeValue(json.opt("end"))
        // Tries "created", then "creationDate", then "createdAt"; the first that parses wins.
        val createdMs = parseEpochMsLikeValue(json.opt("created"))
            ?: parseEpochMsLikeValue(json.opt("creationDate"))
            ?: parseEpochMsLikeValue(json.opt("createdAt"))

        return UserEventSummary(
            id = id,
            name = json.optString("name").trim().ifBlank { "Event" },
            startMs = startMs,
            endMs = endMs,
            createdAtMs = createdMs,
            stateChangedAtMs = json.optString("state").trim().takeIf { it.isNotEmpty() },
            locationLabel = locationLabel,
            mainImageUrl = mainImageUrl,
            compressedMainImageUrl = compressedMainImageUrl,
            coverImageUrl = coverImageUrl,
            participantsCount = json.optInt("participantsCount", 0).coerceAtLeast(0),
        )
    }

    private fun JSONObject.toLocationLabel(): String? {
        val name = optString("name").trim()
        if (name.isNotEmpty()) return name
        val city = optString("city").trim()
        val country = optString("country").trim()
        // Empty parts are left out: city "A" with no country gives "A", both give "A, B", neither
        // gives null.
        return listOf(city, country).filter { it.isNotEmpty() }.joinToString(", ").takeIf { it.isNotBlank() }
    }

    // Positive values below 10^10 are taken as seconds and converted to milliseconds.
    private fun parseEpochMsLikeValue(raw: Any?): Long? {
        val value = if (raw is JSONObject) raw.opt("value") ?: raw.opt("timestamp") else raw
        return when (value) {
            is Number -> value.toLong().let { ms ->
                if (ms in 1..9_999_999_999) ms * 1000L else ms
            }
            is String -> {
                val trimmed = value.trim()
                if (trimmed.isEmpty()) {
                    null
                } else {
                    trimmed.toLongOrNull()?.let { ms ->
                        if (ms in 1..9_999_999_999) ms * 1000L else ms
                    } ?: trimmed.toDoubleOrNull()?.toLong()?.let { ms ->
                        if (ms in 1..9_999_999_999) ms * 1000L else ms
                    } ?: runCatching {
                        Instant.parse(trimmed).toEpochMilli()
                    }.getOrNull()
                }
            }
            else -> null
        }
    }
}
