// Part of the in-memory stand-in for the app's backend server (see BackendStandIn.kt).
package ru.talravia.stubs.backend

import java.time.Instant
import okhttp3.mockwebserver.MockResponse
import org.json.JSONArray
import org.json.JSONObject

/**
 * Events: create, details, a user's own and joined events, join/leave/save states, participants
 * and the map's events. Details and the map keep the start and end as sent (ISO text); the
 * per-user lists answer them in epoch ms, which their parsers read.
 */
internal fun Routes.events(state: State) {
    fun epochMs(raw: String): Long? = raw.trim().toLongOrNull() ?: runCatching { Instant.parse(raw.trim()).toEpochMilli() }.getOrNull()

    fun needEvent(call: Call): Event = state.events[call.need("eventID", "id")] ?: throw HttpError(404, "event_not_found")

    fun isPublic(event: Event): Boolean = event.data.optString("privacy").lowercase().let { it.isEmpty() || "public" in it }

    fun detail(event: Event): JSONObject = JSONObject(event.data.toString())
        .put("id", event.id)
        .put("organizer", event.organizerId)
        .put("created", iso(event.created))
        .put("participantsCount", event.participants.size)

    fun summary(event: Event): JSONObject {
        val data = event.data
        val compressed = data.optString("c_mainImageURL").ifBlank { null }
        return obj(
            "id" to event.id,
            "name" to data.optString("name"),
            "start" to epochMs(data.optString("start")),
            "end" to epochMs(data.optString("end")),
            "created" to event.created,
            "location" to data.optJSONObject("location"),
            "c_mainImageURL" to compressed,
            "cMainImageURL" to compressed,
            "mainImageURL" to data.optString("mainImageURL").ifBlank { null },
            "participantsCount" to event.participants.size,
        )
    }

    fun states(call: Call): MockResponse {
        val userId = call.need("userID")
        val ids = call.list("eventIDs")
        val joined = arr(ids.filter { userId in state.events[it]?.participants.orEmpty() })
        val saved = arr(ids.filter { userId in state.events[it]?.savers.orEmpty() })
        return ok("joinedIDs" to joined, "savedIDs" to saved, "participated" to joined, "saved" to saved)
    }

    fun participantIds(call: Call): MockResponse {
        val ids = arr(needEvent(call).participants)
        return ok("userIDs" to ids, "participantIds" to ids)
    }

    on("/events/create") { call ->
        val id = call.need("eventID", "id")
        val organizerId = call.need("organizerID", "organizer")
        state.needUser(organizerId)
        check(state.events[id]?.organizerId.let { it == null || it == organizerId }, 409, "event_id_taken")
        val data = obj(
            "name" to call.need("name"),
            "description" to call.str("description"),
            "start" to call.str("start"),
            "end" to call.str("end"),
            "theme" to call.str("theme"),
            "privacy" to call.str("privacy").ifEmpty { "publicEvent" },
            "mainImageURL" to call.str("mainImageURL"),
            "c_mainImageURL" to call.str("c_mainImageURL"),
            "imagesURLs" to JSONArray(call.list("imagesURLs")),
            "c_imagesURLs" to JSONArray(call.list("c_imagesURLs")),
            "url" to call.str("url").ifEmpty { null },
            "location" to call.child("location"),
        )
        val created = state.events.put(id, Event(id, organizerId, state.now(), data)) == null
        ok("success" to true, "created" to created)
    }

    on("/events/get", "/events/{}") { call ->
        val id = call.params.firstOrNull() ?: call.need("eventID", "id")
        ok("event" to state.events[id]?.let(::detail))
    }

    on("/users/events/list", "/users/events/joined/list") { call ->
        val userId = call.need("userID")
        val events = if (call.path.contains("/joined/")) {
            state.events.values.filter { userId in it.participants }
        } else {
            state.events.values.filter { it.organizerId == userId && (call.bool("onlyPublic") != true || isPublic(it)) }
        }
        call.page(events.sortedByDescending { it.created }, 30, "events", ::summary)
    }

    on("/feed/events/states") { call -> states(call) }
    on("/events/participants/ids") { call -> participantIds(call) }
    on("/events/batch") { call ->
        when (call.str("action")) {
            "getStates" -> states(call)
            "getParticipants" -> participantIds(call)
            else -> throw HttpError(400, "unknown action")
        }
    }

    on("/events/join", "/events/leave", "/events/save", "/events/unsave") { call ->
        val event = needEvent(call)
        val userId = call.need("userID")
        state.needUser(userId)
        when (call.path.substringAfterLast('/')) {
            "join" -> {
                if (event.participants.add(userId)) state.notify(event.organizerId, userId, "newEventParticipant", eventId = event.id)
                ok("success" to true, "joined" to true)
            }
            "leave" -> {
                event.participants.remove(userId)
                ok("success" to true, "left" to true, "joined" to false)
            }
            "save" -> {
                event.savers += userId
                ok("success" to true, "saved" to true)
            }
            else -> {
                event.savers -= userId
                ok("success" to true, "saved" to false)
            }
        }
    }

    on("/events/map/list") { call ->
        val theme = call.str("theme")
        val now = state.now()
        val events = state.events.values.filter { event ->
            event.data.optJSONObject("location") != null && isPublic(event) &&
                (theme.isEmpty() || event.data.optString("theme").equals(theme, true)) &&
                (epochMs(event.data.optString("end"))?.let { it >= now } ?: true)
        }
        ok("events" to arr(events.map { detail(it) }))
    }
}
