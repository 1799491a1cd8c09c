/*
 * Wraps the backend's event endpoints. The public suspend methods move to Dispatchers.IO and
 * return a Kotlin Result. createEvent and uploadSignedMedia build JSON and send it through one
 * shared OkHttp client and JSON media type, both created per instance. They are internal so that
 * UploadEventMediaBlock and MutateEventMembershipBlock can use them through the instance passed to
 * them. The getAll* methods loop over the single-page calls and merge their pages. toEventDetails
 * and toUserEventSummary turn backend JSON into model objects and accept several alternative field
 * names.
 */
package ru.talravia.core.network

import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

class BackendEventsApi(
    internal val endpoints: BackendEndpoints,
    enableLogs: Boolean,
) {
    /**
     * Built once per instance and reused by every request in this class and by the blocks that
     * receive this@BackendEventsApi, so connection settings chosen by enableLogs apply to all of
     * them.
     */
    internal val client = NetworkFactory.createHttpClient(enableLogs)
    /**
     * Used for every JSON body sent here; the requests also add an explicit Content-Type header
     * without the charset.
     */
    internal val jsonMediaType = "application/json; charset=utf-8".toMediaType()

    suspend fun uploadEventMedia(
        userId: String,
        eventId: String,
        index: Int,
        compressed: Boolean,
        payloadBytes: ByteArray,
        contentType: String,
    ): Result<String> = withContext(Dispatchers.IO) {
        // The block takes its arguments in a different order from this method: compressed comes
        // before the API instance and index comes last, so keep that order when editing either
        // side.
        UploadEventMediaBlock(userId, eventId, payloadBytes, contentType, compressed, this@BackendEventsApi, index)()
    }

    suspend fun createEvent(
        eventId: String,
        organizerId: String,
        name: String,
        theme: String,
        privacy: String,
        mainImageUrl: String,
        compressedMainImageUrl: String,
        imageUrls: List<String>,
        compressedImageUrls: List<String>,
        description: String,
        startIso: String,
        endIso: String,
        url: String?,
        locationLatitude: Double?,
        locationLongitude: Double?,
        locationName: String?,
    ): Result<Boolean> = withContext(Dispatchers.IO) {
        // runCatching turns failed require checks (IllegalArgumentException), HTTP errors and JSON
        // parsing errors into Result.failure instead of throwing to the caller.
        runCatching {
            val normalizedEventId = eventId.trim()
            val normalizedOrganizerId = organizerId.trim()
            val normalizedName = name.trim()
            val normalizedTheme = theme.trim()
            // A blank or whitespace-only privacy value falls back to "publicEvent"; any other
            // value is sent as given after trimming.
            val normalizedPrivacy = privacy.trim().ifEmpty { "publicEvent" }
            val normalizedMainImageUrl = mainImageUrl.trim()
            val normalizedCompressedMainImageUrl = compressedMainImageUrl.trim()
            // Entries are trimmed and blanks are dropped before the non-empty checks below, so a
            // list such as [" ", ""] fails the check at the image-list require.
            val normalizedImageUrls = imageUrls.map(String::trim).filter { it.isNotEmpty() }
            val normalizedCompressedImageUrls = compressedImageUrls
                .map(String::trim)
                .filter { it.isNotEmpty() }

            // The checks run on the trimmed values, so whitespace-only IDs and names are rejected;
            // description, startIso and endIso are neither trimmed nor validated and go out
            // unchanged.
            require(normalizedEventId.isNotEmpty()) { "Event ID is empty" }
            require(normalizedOrganizerId.isNotEmpty()) { "Organizer ID is empty" }
            require(normalizedName.isNotEmpty()) { "Event name is empty" }
            require(normalizedTheme.isNotEmpty()) { "Event theme is empty" }
            require(normalizedMainImageUrl.isNotEmpty()) { "Main image URL is empty" }
            require(normalizedCompressedMainImageUrl.isNotEmpty()) { "Compressed main image URL is empty" }
            require(normalizedImageUrls.isNotEmpty()) { "Event images are empty" }
            require(normalizedCompressedImageUrls.isNotEmpty()) { "Compressed event images are empty" }

            // A new event is always sent with participantsCount 0, an empty tags array and an
            // empty random object.
            val json = JSONObject()
                .put("eventID", normalizedEventId)
                .put("organizerID", normalizedOrganizerId)
                .put("name", normalizedName)
                .put("description", description)
                .put("start", startIso)
                .put("end", endIso)
                .put("theme", normalizedTheme)
                .put("privacy", normalizedPrivacy)
                .put("mainImageURL", normalizedMainImageUrl)
                .put("c_mainImageURL", normalizedCompressedMainImageUrl)
                .put("imagesURLs", JSONArray(normalizedImageUrls))
                .put("c_imagesURLs", JSONArray(normalizedCompressedImageUrls))
                .put("participantsCount", 0)
                .put("tags", JSONArray())
                .put("random", JSONObject())

            // The url key is omitted entirely when url is null or blank after trimming.
            url
                ?.trim()
                ?.takeIf { it.isNotEmpty() }
                ?.let { json.put("url", it) }

            // NaN or infinite coordinates count as missing; location is attached only when both
            // coordinates remain.
            val latitude = locationLatitude?.takeIf { it.isFinite() }
            val longitude = locationLongitude?.takeIf { it.isFinite() }

            if (latitude != null && longitude != null) {
                val location = JSONObject()
                    .put("latitude", latitude.toString())
                    .put("longitude", longitude.toString())

                // The name only lives inside the location object, so a locationName without valid
                // coordinates is dropped.
                locationName
                    ?.trim()
                    ?.takeIf { it.isNotEmpty() }
                    ?.let { location.put("name", it) }

                json.put("location", location)
            }

            val request = Request.Builder()
                .url("${endpoints.apiBaseUrl}/events/create")
                .post(json.toString().toRequestBody(jsonMediaType))
                .addHeader("Content-Type", "application/json")
                .build()

            // execute() blocks the IO thread until the response arrives; use closes the response
            // even when the status check throws.
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    throw IllegalStateException("HTTP ${response.code}")
                }

                // A missing or blank body is treated as "{}", which yields false rather than an
                // exception; a body that is not JSON throws and becomes a failure.
                val root = response.body?.string().orEmpty().ifBlank { "{}" }.let(::JSONObject)
                // Success is true only when both ok and created are true, so a 2xx reply with ok
                // false gives Result.success(false), not a failure.
                root.optBoolean("ok", false) && root.optBoolean("created", false)
            }
        }
    }

    suspend fun getEvent(eventId: String): Result<EventDetails?> = withContext(Dispatchers.IO) {
        getEventResult(eventId)
    }

    suspend fun getUserEvents(
        userId: String,
        pageIndex: Int = 0,
        limit: Int = 30,
        onlyPublic: Boolean = true,
    ): Result<UserEventsPage> = withContext(Dispatchers.IO) {
        // The owned-events list passes onlyPublic through, while the joined variant below passes
        // null.
        getUserEventsPageResult(
            path = "/users/events/list",
            userId = userId,
            pageIndex = pageIndex,
            limit = limit,
            onlyPublic = onlyPublic,
        )
    }

    suspend fun getUserJoinedEvents(
        userId: String,
        pageIndex: Int = 0,
        limit: Int = 30,
    ): Result<UserEventsPage> = withContext(Dispatchers.IO) {
        getUserEventsPageResult(
            path = "/users/events/joined/list",
            userId = userId,
            pageIndex = pageIndex,
            limit = limit,
            onlyPublic = null,
        )
    }

    suspend fun getAllUserEvents(
        userId: String,
        limit: Int,
        onlyPublic: Boolean,
    ): Result<List<UserEventSummary>> = withContext(Dispatchers.IO) {
        runCatching {
            val normalizedUserId = userId.trim()
            require(normalizedUserId.isNotEmpty()) { "User ID is empty" }

            // seenIds.add returns false for an ID already collected, so duplicates across pages
            // are skipped and the first occurrence keeps its position.
            val result = mutableListOf<UserEventSummary>()
            val seenIds = mutableSetOf<String>()
            var pageIndex = 0

            // At most 50 pages are requested; events already seen are skipped.
            repeat(50) {
                // getOrThrow rethrows a page failure, which runCatching turns into a failure for
                // the whole call; events gathered from earlier pages are discarded.
                val page = getUserEvents(
                    normalizedUserId,
                    pageIndex,
                    limit,
                    onlyPublic,
                ).getOrThrow()

                page.events.forEach { event ->
                    if (seenIds.add(event.id)) {
                        result += event
                    }
                }

                // Paging stops on an empty page or when the page reports isLastPageEmpty.
                if (page.events.isEmpty() || page.isLastPageEmpty) return@runCatching result

                // The next index is always greater than the one just requested. For example, if
                // page 2 is requested and the server reports 5, the next request is 6; if it
                // reports 0, the next is 3.
                pageIndex = if (page.pageIndex >= pageIndex) {
                    page.pageIndex + 1
                } else {
                    pageIndex + 1
                }
            }

            // Reached only after 50 pages without a stop condition; the events collected so far
            // are returned as a success.
            result
        }
    }

    suspend fun getAllUserJoinedEvents(
        userId: String,
        limit: Int,
    ): Result<List<UserEventSummary>> = withContext(Dispatchers.IO) {
        // Same paging, deduplication and 50-page cap as getAllUserEvents, but over the joined list
        // and without an onlyPublic filter.
        runCatching {
            val normalizedUserId = userId.trim()
            require(normalizedUserId.isNotEmpty()) { "User ID is empty" }

            val result = mutableListOf<UserEventSummary>()
            val seenIds = mutableSetOf<String>()
            var pageIndex = 0

            // At most 50 pages are requested; events already seen are skipped.
            repeat(50) {
                val page = getUserJoinedEvents(
                    normalizedUserId,
                    pageIndex,
                    limit,
                ).getOrThrow()

                page.events.forEach { event ->
                    if (seenIds.add(event.id)) {
                        result += event
                    }
                }

                if (page.events.isEmpty() || page.isLastPageEmpty) return@runCatching result

                pageIndex = if (page.pageIndex >= pageIndex) {
                    page.pageIndex + 1
                } else {
                    pageIndex + 1
                }
            }

            result
        }
    }

    suspend fun getEventStates(
        userId: String,
        eventIds: List<String>,
    ): Result<EventStatesResult> = withContext(Dispatchers.IO) {
        getEventStatesResult(userId, eventIds)
    }

    suspend fun getParticipantIds(eventId: String): Result<List<String>> = withContext(Dispatchers.IO) {
        getParticipantIdsResult(eventId)
    }

    /**
     * Join, leave and save each name the response field that reports the outcome; the default
     * expectedValue of true applies to all three.
     */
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
     * Reuses the "saved" field with expectedValue = false instead of a separate field name.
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
     * Asks /storage/sign-upload for an uploadURL and a publicURL for path, sends the bytes to
     * uploadURL with PUT, and returns publicURL. It is not wrapped in runCatching, so errors
     * propagate as exceptions. Both execute calls block on the caller's context because this
     * method does not switch dispatcher itself.
     */
    internal suspend fun uploadSignedMedia(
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

        // The sign response is read and closed before the upload starts; both URLs are trimmed and
        // must be non-empty, otherwise error throws IllegalStateException.
        val (uploadUrl, publicUrl) = client.newCall(signRequest).execute().use { response ->
            if (!response.isSuccessful) error("HTTP ${response.code}")
            val raw = response.body?.string().orEmpty()
            val json = JSONObject(raw.ifBlank { "{}" })
            val uploadURL = json.optString("uploadURL").trim()
            val publicURL = json.optString("publicURL").trim()
            if (uploadURL.isEmpty() || publicURL.isEmpty()) {
                error("Storage sign-upload response is incomplete")
            }
            uploadURL to publicURL
        }

        // contentType is used both as the body media type and as the header; toMediaType throws
        // IllegalArgumentException for a malformed value.
        val uploadRequest = Request.Builder()
            .url(uploadUrl)
            .put(payloadBytes.toRequestBody(contentType.toMediaType()))
            .addHeader("Content-Type", contentType)
            .build()

        client.newCall(uploadRequest).execute().use { response ->
            if (!response.isSuccessful) error("HTTP ${response.code}")
        }

        // publicUrl is returned only after the PUT has returned a successful status.
        return publicUrl
    }

    /**
     * The match ignores case and surrounding spaces, so " IMAGE/JPG " gives "jpg"; heif maps to
     * "heic", and any unknown type gives "bin".
     */
    internal fun storageExtensionFor(contentType: String): String {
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
        // Passes this instance so the block can use client, endpoints and jsonMediaType; the
        // argument order differs from this method's parameter order.
        MutateEventMembershipBlock(eventId, userId, this@BackendEventsApi, path, successField, expectedValue)()
    }

    /**
     * Deduplicates whatever toStringList yields for a possibly null array, and the resulting order
     * is not relied upon.
     */
    internal fun JSONArray?.toStringSet(): Set<String> = toStringList().toSet()

    internal fun toEventDetails(json: JSONObject?): EventDetails? {
        // Returns null rather than throwing when the JSON, the id or the organizer is missing; the
        // organizer is read from "organizer" first and falls back to "organizerID".
        if (json == null) return null
        val id = json.optString("id").trim()
        val organizerId = json.optString("organizer").trim().ifEmpty { json.optString("organizerID").trim() }
        if (id.isEmpty() || organizerId.isEmpty()) return null

        val locationJson = json.optJSONObject("location")
        // The location is kept only when both latitude and longitude parse as doubles; optString
        // also renders numeric JSON values as text, so numbers parse too.
        val locationPayload = locationJson?.let {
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

        // Optional text fields become null when blank, while name, description, theme and privacy
        // stay as possibly empty strings; a negative participantsCount is clamped to 0.
        return EventDetails(
            id = id,
            organizerId = organizerId,
            name = json.optString("name").trim(),
            description = json.optString("description").trim(),
            createdIso = json.optString("created").trim().takeIf(String::isNotEmpty),
            startIso = json.optString("start").trim().takeIf(String::isNotEmpty),
            endIso = json.optString("end").trim().takeIf(String::isNotEmpty),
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

    internal fun toUserEventSummary(json: JSONObject?): UserEventSummary? {
        if (json == null) return null
        // The ID falls back from "id" to "eventID"; without either, the item is dropped as null.
        val id = json.optString("id").trim().ifEmpty { json.optString("eventID").trim() }
        if (id.isEmpty()) return null

        // An object location yields a label from toLocationLabel, a string location is trimmed,
        // and anything else or a blank result falls back to "cityAndCountry".
        val locationLabel = when (val rawLocation = json.opt("location")) {
            is JSONObject -> rawLocation.toLocationLabel()
            is String -> rawLocation.trim().takeIf { it.isNotBlank() }
            else -> null
        } ?: json.optString("cityAndCountry").trim().takeIf { it.isNotBlank() }

        // Both spellings of the compressed cover key are accepted, with c_mainImageURL checked
        // first.
        val compressedMainImageUrl = json.optString("c_mainImageURL").trim().ifBlank {
            json.optString("cMainImageURL").trim()
        }.takeIf { it.isNotBlank() }

        // The main image falls back in order: mainImageURL, then mainImageUrl, then the first
        // non-blank entry of imagesURLs; null when all three are blank.
        val mainImageUrl = json.optString("mainImageURL").trim().ifBlank {
            json.optString("mainImageUrl").trim()
        }.ifBlank {
            json.optJSONArray("imagesURLs").toStringList().firstOrNull { it.isNotBlank() }.orEmpty()
        }.takeIf { it.isNotBlank() }

        // The preview prefers the compressed image and uses the full image only when no compressed
        // one exists.
        val coverImageUrl = compressedMainImageUrl ?: mainImageUrl

        val startMs = parseEpochMsLikeValue(json.opt("start"))
        val endMs = parseEpochMsLikeValue(json.opt("end"))
        // The creation time is taken from the first of created, creationDate and createdAt that
        // parses.
        val createdMs = parseEpochMsLikeValue(json.opt("created"))
            ?: parseEpochMsLikeValue(json.opt("creationDate"))
            ?: parseEpochMsLikeValue(json.opt("createdAt"))

        return UserEventSummary(
            id = id,
            name = json.optString("name").trim().ifBlank { "Event" },
            startMs = startMs,
            endMs = endMs,
            createdMs = createdMs,
            state = json.optString("state").trim().takeIf { it.isNotEmpty() },
            locationLabel = locationLabel,
            mainImageUrl = mainImageUrl,
            compressedImageUrl = compressedMainImageUrl,
            previewImageUrl = coverImageUrl,
            participantsCount = json.optInt("participantsCount", 0).coerceAtLeast(0),
        )
    }

    /**
     * The name wins when present; otherwise city and country are joined, for example city "Paris"
     * with a blank country gives "Paris", and neither gives null.
     */
    private fun JSONObject.toLocationLabel(): String? {
        val name = optString("name").trim()
        if (name.isNotEmpty()) return name
        val city = optString("city").trim()
        val country = optString("country").trim()
        return listOf(city, country).filter { it.isNotEmpty() }.joinToString(", ").takeIf { it.isNotBlank() }
    }

    // Positive values below 10^10 are taken as seconds and converted to milliseconds.
    private fun parseEpochMsLikeValue(raw: Any?): Long? {
        // A wrapped timestamp object is unwrapped from "value", or from "timestamp" when value is
        // absent; any other raw value is used directly.
        val value = if (raw is JSONObject) raw.opt("value") ?: raw.opt("timestamp") else raw
        // Numbers are truncated to Long first. For example, 1700000000 (seconds) becomes
        // 1700000000000, a value already in milliseconds is kept, and zero or negatives pass
        // through unchanged.
        return when (value) {
            is Number -> value.toLong().let { ms ->
                if (ms in 1..9_999_999_999) ms * 1000L else ms
            }
            is String -> {
                val trimmed = value.trim()
                if (trimmed.isEmpty()) {
                    null
                } else {
                    // Strings are tried as an integer, then as a decimal truncated to Long with
                    // the same seconds rule, and finally as an ISO-8601 instant.
                    trimmed.toLongOrNull()?.let { ms ->
                        if (ms in 1..9_999_999_999) ms * 1000L else ms
                    } ?: trimmed.toDoubleOrNull()?.toLong()?.let { ms ->
                        if (ms in 1..9_999_999_999) ms * 1000L else ms
                    } ?: runCatching {
                        // An unparseable instant string makes runCatching yield null instead of
                        // throwing.
                        Instant.parse(trimmed).toEpochMilli()
                    }.getOrNull()
                }
            }
            else -> null
        }
    }
}
