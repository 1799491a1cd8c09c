package ru.talravia.core.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Calls the events endpoints. Each public call runs on Dispatchers.IO, where a blocking OkHttp
 * execute() belongs, and returns any error as Result.failure.
 */
class BackendEventsApi(
    private val endpoints: BackendEndpoints,
    private val client: OkHttpClient,
) {
    private val jsonMediaType = "application/json; charset=utf-8".toMediaType()

    suspend fun getAllUserEvents(
        userId: String,
        limit: Int,
        onlyPublic: Boolean,
    ): Result<List<UserEventSummary>> = withContext(Dispatchers.IO) {
        runCatching {
            val normalizedUserId = userId.trim()
            require(normalizedUserId.isNotEmpty()) { "User ID is empty" }

            val result = mutableListOf<UserEventSummary>()
            val seenIds = mutableSetOf<String>()
            var pageIndex = 0

            // At most 50 pages are requested; events already seen are skipped.
            repeat(50) {
                // A failed page fails the whole call, and events already gathered are dropped.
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

                // An empty page or the isLastPageEmpty flag ends paging early. Otherwise, reaching
                // the page cap returns what was gathered without an error.
                if (page.events.isEmpty() || page.isLastPageEmpty) return@runCatching result

                // Keeps the page index strictly increasing even if the server reports an older
                // page. Requesting 3 and getting pageIndex 1 moves to 4; getting 5 moves to 6.
                pageIndex = if (page.pageIndex >= pageIndex) {
                    page.pageIndex + 1
                } else {
                    pageIndex + 1
                }
            }

            result
        }
    }

    suspend fun getAllUserJoinedEvents(
        userId: String,
        limit: Int,
    ): Result<List<UserEventSummary>> = withContext(Dispatchers.IO) {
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

                // Same advance rule as getAllUserEvents: requested 2 and reported 0 gives 3.
                pageIndex = if (page.pageIndex >= pageIndex) {
                    page.pageIndex + 1
                } else {
                    pageIndex + 1
                }
            }

            result
        }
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
        runCatching {
            val normalizedEventId = eventId.trim()
            val normalizedOrganizerId = organizerId.trim()
            val normalizedName = name.trim()
            val normalizedTheme = theme.trim()
            // A blank privacy value falls back to "publicEvent".
            val normalizedPrivacy = privacy.trim().ifEmpty { "publicEvent" }
            val normalizedMainImageUrl = mainImageUrl.trim()
            val normalizedCompressedMainImageUrl = compressedMainImageUrl.trim()
            // Blank entries are removed before the checks below, so a list of only blanks is
            // rejected.
            val normalizedImageUrls = imageUrls.map(String::trim).filter { it.isNotEmpty() }
            val normalizedCompressedImageUrls = compressedImageUrls
                .map(String::trim)
                .filter { it.isNotEmpty() }

            require(normalizedEventId.isNotEmpty()) { "Event ID is empty" }
            require(normalizedOrganizerId.isNotEmpty()) { "Organizer ID is empty" }
            require(normalizedName.isNotEmpty()) { "Event name is empty" }
            require(normalizedTheme.isNotEmpty()) { "Event theme is empty" }
            require(normalizedMainImageUrl.isNotEmpty()) { "Main image URL is empty" }
            require(normalizedCompressedMainImageUrl.isNotEmpty()) { "Compressed main image URL is empty" }
            require(normalizedImageUrls.isNotEmpty()) { "Event images are empty" }
            require(normalizedCompressedImageUrls.isNotEmpty()) { "Compressed event images are empty" }

            // Description and start/end strings are sent untrimmed and unchecked. A new event
            // starts with zero participants and empty tags.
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

            url
                ?.trim()
                ?.takeIf { it.isNotEmpty() }
                ?.let { json.put("url", it) }

            // NaN or infinite coordinates count as missing. A location is sent only when both
            // remain, as strings, e.g. 55.75 becomes "55.75".
            val latitude = locationLatitude?.takeIf { it.isFinite() }
            val longitude = locationLongitude?.takeIf { it.isFinite() }

            if (latitude != null && longitude != null) {
                val location = JSONObject()
                    .put("latitude", latitude.toString())
                    .put("longitude", longitude.toString())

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

            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    throw IllegalStateException("HTTP ${response.code}")
                }

                // A blank body parses as {} and gives false. A non-JSON body throws and becomes a
                // failure.
                val root = response.body?.string().orEmpty().ifBlank { "{}" }.let(::JSONObject)
                // True only when both flags are present and true.
                root.optBoolean("ok", false) && root.optBoolean("created", false)
            }
        }
    }
}
