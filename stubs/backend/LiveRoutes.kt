// Part of the in-memory stand-in for the app's backend server (see BackendStandIn.kt).
package ru.talravia.stubs.backend

import org.json.JSONObject

/**
 * Live streams: start, heartbeat, end, viewers, comments, reports, the RTC token, the following
 * and map lists. Comments, viewer counts and the end are pushed to the stream's sockets
 * (`/live/ws?streamID=`) as the app's LiveRealtimeClient reads them.
 */
internal fun Routes.live(state: State) {
    fun needStream(call: Call): Stream = state.streams[call.need("streamID")] ?: throw HttpError(404, "stream_not_found")

    fun hostStream(call: Call): Stream {
        val stream = needStream(call)
        check(stream.hostUserId == call.need("hostUserID"), 403, "not_stream_host")
        return stream
    }

    fun end(stream: Stream) {
        if (!stream.isActive) return
        stream.isActive = false
        stream.updatedAt = state.now()
        state.push(stream.id, obj("type" to "ended", "streamID" to stream.id))
    }

    fun pushViewers(stream: Stream) =
        state.push(stream.id, obj("type" to "viewers", "streamID" to stream.id, "viewersCount" to stream.viewers.size))

    fun visibleTo(stream: Stream, viewer: String): Boolean =
        stream.isActive && (viewer.isEmpty() || !state.eitherBlocked(viewer, stream.hostUserId))

    fun streamAnswer(stream: Stream?): JSONObject = obj("ok" to true, "stream" to stream?.json())

    fun followingStreams(call: Call): List<JSONObject> {
        val viewer = call.need("currentUserID", "userID")
        val followed = state.followingOf(viewer).toSet()
        return state.streams.values.filter { it.hostUserId in followed && visibleTo(it, viewer) }
            .sortedByDescending { it.startedAt }
            .take(call.int("limit", 30).coerceIn(1, 100))
            .map { it.json() }
    }

    fun comments(call: Call): List<JSONObject> =
        needStream(call).comments.takeLast(call.int("limit", 80).coerceIn(1, 300))

    fun sendComment(call: Call): JSONObject {
        val stream = needStream(call)
        check(stream.isActive, 409, "stream_ended")
        val userId = call.need("userID")
        val user = state.needUser(userId)
        val comment = obj(
            "id" to state.nextId("lc"),
            "streamID" to stream.id,
            "userID" to userId,
            "username" to call.str("username").ifEmpty { user.username },
            "text" to call.need("text").take(200),
            "created" to state.now(),
            "c_avatarURL" to user.compressedAvatarUrl.ifBlank { user.avatarUrl }.ifBlank { null },
        )
        stream.comments += comment
        state.push(stream.id, obj("type" to "comment", "comment" to comment))
        return comment
    }

    on("/live/start") { call ->
        val hostId = call.need("hostUserID")
        val host = state.needUser(hostId)
        state.streams.values.filter { it.hostUserId == hostId }.forEach(::end)
        val stream = Stream(state.nextId("live"), hostId, state.now())
        stream.hostUsername = call.str("hostUsername").ifEmpty { host.username }
        stream.title = call.str("title")
        stream.surface = call.str("surface").ifEmpty { if (call.bool("showOnMap") == true) "map" else "profile" }
        stream.visibility = call.str("visibility").ifEmpty { "public" }
        if (stream.surface == "map") {
            stream.latitude = call.double("latitude") ?: throw HttpError(400, "latitude is required for a map live")
            stream.longitude = call.double("longitude") ?: throw HttpError(400, "longitude is required for a map live")
        }
        state.streams[stream.id] = stream
        ok("streamID" to stream.id, "channelID" to stream.channelId, "stream" to stream.json())
    }

    on("/live/end") { call ->
        end(hostStream(call))
        ok()
    }

    on("/live/heartbeat") { call ->
        val stream = hostStream(call)
        if (stream.isActive) stream.updatedAt = state.now()
        ok("isActive" to stream.isActive)
    }

    on("/live/stream", "/live/get") { call ->
        json(streamAnswer(needStream(call)))
    }

    on("/live/viewers/join", "/live/viewers/leave") { call ->
        val stream = needStream(call)
        val viewer = call.need("viewerUserID", "userID")
        val changed = if (call.path.endsWith("/join")) stream.isActive && stream.viewers.add(viewer) else stream.viewers.remove(viewer)
        if (changed) pushViewers(stream)
        ok("viewersCount" to stream.viewers.size)
    }

    on("/live/comments") { call ->
        if (call.method == "GET") ok("items" to arr(comments(call))) else ok("item" to sendComment(call))
    }
    on("/live/comments/list") { call -> ok("comments" to arr(comments(call))) }
    on("/live/comments/send") { call -> ok("comment" to sendComment(call)) }

    on("/live/report") { call ->
        val stream = needStream(call)
        state.reports += Report("live", call.need("reporterUserID", "userID"), stream.id, call.str("reason").ifEmpty { null })
        ok("reported" to true)
    }

    on("/live/profile", "/live/profile/get") { call ->
        val host = call.need("hostUserID")
        val viewer = call.str("currentUserID")
        json(streamAnswer(state.streams.values.lastOrNull { it.hostUserId == host && visibleTo(it, viewer) }))
    }

    on("/live/following") { call -> ok("items" to arr(followingStreams(call))) }
    on("/live/list/following") { call -> ok("streams" to arr(followingStreams(call))) }

    on("/live/list/map") { call ->
        val minLat = call.double("minLat") ?: -90.0
        val maxLat = call.double("maxLat") ?: 90.0
        val minLng = call.double("minLng") ?: -180.0
        val maxLng = call.double("maxLng") ?: 180.0
        val streams = state.streams.values.filter {
            it.isActive && it.surface == "map" && it.latitude in minLat..maxLat && it.longitude in minLng..maxLng
        }
        ok("streams" to arr(streams.take(call.int("limit", 200).coerceIn(1, 500)).map { it.json() }))
    }

    on("/agora/rtc-token") { call ->
        val channel = call.need("channel", "channelID")
        val uid = call.int("uid", 0)
        val role = call.str("role").ifEmpty { "publisher" }
        val expiresAt = state.now() / 1000 + 3600
        // The token is plain readable text built from the channel, uid, role and expiry, and the
        // app ID is a fixed word. Agora's own token builders instead return a token signed with
        // the project's app certificate, tied to a real App ID, and Agora's servers check that
        // signature when a client joins a channel that requires tokens.
        ok(
            "token" to "standin-rtc-$channel-$uid-$role-$expiresAt",
            "appId" to "standin",
            "channel" to channel,
            "uid" to uid,
            "role" to role,
            "expiresAt" to expiresAt,
        )
    }
}
