// Part of the in-memory stand-in for the app's backend server (see BackendStandIn.kt).
package ru.talravia.stubs.backend

import java.time.Instant
import okhttp3.WebSocket
import org.json.JSONArray
import org.json.JSONObject

/**
 * What the stand-in for the app's backend keeps in memory, and the rules several families share
 * (relations, blocks, privacy, notifications). Every handler runs under this object's lock.
 */
internal class State(val baseUrl: String) {
    val users = LinkedHashMap<String, User>()
    /** Follow edges, follower to followed, in the order they were made. */
    val follows = LinkedHashSet<Pair<String, String>>()
    /** Pending follow requests, requester to closed profile. */
    val followRequests = LinkedHashSet<Pair<String, String>>()
    /** Blocks, blocker to blocked. */
    val blocks = LinkedHashSet<Pair<String, String>>()
    val reports = mutableListOf<Report>()
    val notices = mutableListOf<Notice>()
    val posts = LinkedHashMap<String, Post>()
    /** Saved post ids per user, in the order they were saved. */
    val saved = HashMap<String, LinkedHashSet<String>>()
    val stories = LinkedHashMap<String, Story>()
    val highlights = LinkedHashMap<String, Highlight>()
    val reels = LinkedHashMap<String, Reel>()
    val streams = LinkedHashMap<String, Stream>()
    val sockets = HashMap<String, MutableList<WebSocket>>()
    val events = LinkedHashMap<String, Event>()
    val chats = LinkedHashMap<String, Chat>()
    /** Call signal state per chat id. */
    val callStates = HashMap<String, JSONObject>()
    /** Call participants per call id, user id to join time. */
    val callParticipants = HashMap<String, LinkedHashMap<String, Long>>()
    /** Uploaded objects by storage path: content type and bytes. */
    val storage = HashMap<String, Pair<String, ByteArray>>()
    var versionPolicy: VersionPolicy? = null
    var relationStateDelayMs = 0L

    private var sequence = 0L

    fun nextId(prefix: String): String = "${prefix}_${System.currentTimeMillis()}_${++sequence}"

    fun nextSeq(): Long = ++sequence

    fun now(): Long = System.currentTimeMillis()

    fun user(id: String): User? = users[id]

    fun needUser(id: String): User = users[id] ?: throw HttpError(404, "user_not_found", "user_not_found")

    fun isFollowing(follower: String, target: String): Boolean = (follower to target) in follows

    fun followersOf(id: String): List<String> = follows.filter { it.second == id }.map { it.first }.reversed()

    fun followingOf(id: String): List<String> = follows.filter { it.first == id }.map { it.second }.reversed()

    /** True when [blocker] blocked [blocked]. */
    fun isBlocked(blocker: String, blocked: String): Boolean = (blocker to blocked) in blocks

    fun eitherBlocked(a: String, b: String): Boolean = isBlocked(a, b) || isBlocked(b, a)

    /** A closed profile shows its content only to itself and its followers. */
    fun canView(viewerId: String, ownerId: String): Boolean {
        val owner = users[ownerId] ?: return true
        return !owner.isClosed || viewerId == ownerId || isFollowing(viewerId, ownerId)
    }

    /**
     * Why [ownerId]'s call or message privacy ([setting]) refuses [otherId], as the app's reason
     * codes name it ([prefix]_privacy_nobody, ..._following_only, ..._mutuals_only), or null.
     * "following" admits the accounts the owner follows; "mutuals" those that also follow back.
     */
    fun privacyDenial(setting: String, ownerId: String, otherId: String, prefix: String): String? = when (setting) {
        "nobody" -> "${prefix}_privacy_nobody"
        "following" -> if (isFollowing(ownerId, otherId)) null else "${prefix}_privacy_following_only"
        "mutuals" -> if (isFollowing(ownerId, otherId) && isFollowing(otherId, ownerId)) null else "${prefix}_privacy_mutuals_only"
        else -> null
    }

    /** Why [fromId] may not reach [toId] by call or message ([prefix] "call" or "message"), or null. */
    fun contactDenial(fromId: String, toId: String, prefix: String): String? {
        val target = users[toId] ?: return "user_not_found"
        if (isBlocked(toId, fromId)) return "blocked_by_user"
        if (isBlocked(fromId, toId)) return "you_blocked_user"
        val setting = if (prefix == "call") target.callPrivacy else target.messagePrivacy
        return privacyDenial(setting, toId, fromId, prefix)
    }

    /** Adds a notification for [to], unless it is the sender's own action or a block stands between them. */
    fun notify(
        to: String,
        senderId: String,
        kind: String,
        postId: String? = null,
        eventId: String? = null,
        commentId: String? = null,
        text: String? = null,
    ) {
        if (to == senderId || users[to] == null || eitherBlocked(to, senderId)) return
        notices += Notice(nextId("n"), to, senderId, kind, now(), postId, eventId, commentId, text)
    }

    /** The public profile fields that the app's user parsers read. */
    fun userJson(user: User): JSONObject = obj(
        "id" to user.id,
        "username" to user.username,
        "name" to user.name,
        "bio" to user.bio,
        "avatarURL" to user.avatarUrl.ifBlank { user.compressedAvatarUrl }.ifBlank { null },
        "c_avatarURL" to user.compressedAvatarUrl.ifBlank { null },
        "isClosed" to user.isClosed,
        "verified" to user.isVerified,
        "isAdmin" to user.isAdmin,
        "followers" to followersOf(user.id).size,
        "following" to followingOf(user.id).size,
        "location" to user.location,
    )

    fun usersJson(ids: Iterable<String>): List<JSONObject> = ids.mapNotNull { users[it] }.map(::userJson)

    /** Online only while the last presence report said so and is at most a minute old. */
    fun isOnline(user: User): Boolean = user.isOnline && now() - user.presenceAtMs < 60_000L

    /** Sends [event] to every socket joined to the live stream [streamId]. */
    fun push(streamId: String, event: JSONObject) {
        sockets[streamId]?.toList()?.forEach { it.send(event.toString()) }
    }

    fun removeUser(id: String) {
        users.remove(id)
        follows.removeAll { it.first == id || it.second == id }
        followRequests.removeAll { it.first == id || it.second == id }
        blocks.removeAll { it.first == id || it.second == id }
        notices.removeAll { it.to == id || it.senderId == id }
        saved.remove(id)
        posts.values.removeAll { it.authorId == id }
        posts.values.forEach { it.likes.remove(id) }
        reels.values.removeAll { it.userId == id }
        stories.values.removeAll { it.authorId == id }
        highlights.values.removeAll { it.ownerId == id }
        streams.values.filter { it.hostUserId == id }.forEach { it.isActive = false }
    }
}

internal fun iso(ms: Long): String = Instant.ofEpochMilli(ms).toString()

private val HASHTAG = Regex("#([\\p{L}\\p{N}_]+)")

internal fun hashtagsOf(text: String): Set<String> = HASHTAG.findAll(text).map { it.groupValues[1].lowercase() }.toSet()

internal fun looksLikeVideo(url: String): Boolean =
    listOf(".mp4", ".mov", ".m4v", ".webm").any { url.substringBefore('?').lowercase().endsWith(it) }

/** Version policy the stand-in answers at `/api/app/version-policy`; none unless set on [BackendStandIn]. */
data class VersionPolicy(
    val minSupportedVersion: String,
    val latestVersion: String,
    val minSupportedBuild: Int,
    val latestBuild: Int,
    val forceUpdate: Boolean = false,
    val updateUrl: String? = null,
    val title: String = "",
    val message: String = "",
)

/** A report the stand-in recorded: [kind] is user, reel, live or channel; [targetId] the reported id. */
data class Report(val kind: String, val reporterId: String, val targetId: String, val reason: String?)

internal class User(val id: String, var username: String, var email: String) {
    var name = ""
    var bio = ""
    var location: String? = null
    var birthday: String? = null
    var avatarUrl = ""
    var compressedAvatarUrl = ""
    var phone = ""
    var phoneVerified = false
    var isClosed = false
    var hideOnlineStatus = false
    var hideReadReceipts = false
    var callPrivacy = "everyone"
    var messagePrivacy = "everyone"
    var isBanned = false
    var isVerified = false
    var isAdmin = false
    var isOnline = false
    var lastSeenMs = 0L
    var presenceAtMs = 0L
    val pushTokens = LinkedHashMap<String, JSONObject>()
}

internal class Notice(
    val id: String,
    val to: String,
    val senderId: String,
    val kind: String,
    val created: Long,
    val postId: String?,
    val eventId: String?,
    val commentId: String?,
    val text: String?,
) {
    var read = false
}

internal class Post(val id: String, val authorId: String, val created: Long) {
    var description = ""
    var mediaUrls: List<String> = emptyList()
    /** As the app sent it: compact text ("ivv") or an array of "image"/"video". */
    var mediaTypes: Any = ""
    var miniature = ""
    var compressedMiniature = ""
    var location: JSONObject? = null
    val likes = LinkedHashSet<String>()
    val comments = mutableListOf<JSONObject>()
    var views = 0

    /** The first media URL the types (or else the extension) mark as a video. */
    val videoUrl: String?
        get() = mediaUrls.withIndex().firstOrNull { (index, url) ->
            when (val types = mediaTypes) {
                is JSONArray -> types.optString(index).lowercase().let { it == "video" || it == "v" }
                is String -> types.getOrNull(index)?.lowercaseChar() == 'v'
                else -> false
            } || looksLikeVideo(url)
        }?.value

    fun json(): JSONObject = obj(
        "id" to id,
        "authorID" to authorId,
        "description" to description,
        "created" to created,
        "likesCount" to likes.size,
        "commentsCount" to comments.size,
        "viewsCount" to views,
        "mediaURLs" to arr(mediaUrls),
        "mediaTypes" to mediaTypes,
        "compressedMiniatureImageURL" to compressedMiniature.ifBlank { null },
        "miniatureImageURL" to miniature.ifBlank { null },
        "location" to location,
    )
}

internal class Story(val id: String, val authorId: String, val created: Long) {
    var mediaUrl = ""
    var thumbnail = ""
    var type = "image"
    var privacy = "profileStory"
    var caption: String? = null
    var eventId: String? = null
    var location: JSONObject? = null
    val viewers = LinkedHashSet<String>()
    val likes = LinkedHashSet<String>()

    /** Stories live for a day. */
    fun isLive(now: Long): Boolean = now - created < 24 * 3_600_000L
}

internal class Highlight(val id: String, val ownerId: String, var title: String, val created: Long, val sortIndex: Int) {
    var updated = created
    val items = mutableListOf<JSONObject>()

    fun json(): JSONObject {
        val cover = items.firstOrNull()
        return obj(
            "id" to id,
            "ownerUserID" to ownerId,
            "title" to title,
            "coverMediaURL" to cover?.optString("mediaURL").orEmpty(),
            "coverThumbnailImageURL" to cover?.optString("thumbnailImageURL").orEmpty(),
            "sortIndex" to sortIndex,
            "created" to iso(created),
            "updated" to iso(updated),
            "items" to arr(items),
        )
    }
}

internal class Reel(val id: String, val userId: String, val sourcePostId: String?, val created: Long) {
    var description = ""
    var videoUrl = ""
    var previewImage = ""
    /** Likes and saves of a reel without a source post; one with a post shares the post's. */
    val likes = LinkedHashSet<String>()
    val saves = LinkedHashSet<String>()
    val viewers = LinkedHashSet<String>()
    val preferences = HashMap<String, String>()
}

internal class Stream(val id: String, val hostUserId: String, val startedAt: Long) {
    var hostUsername = ""
    var title = ""
    val channelId = id
    var surface = "profile"
    var visibility = "public"
    var latitude = 0.0
    var longitude = 0.0
    var updatedAt = startedAt
    var isActive = true
    val viewers = LinkedHashSet<String>()
    val comments = mutableListOf<JSONObject>()

    fun json(): JSONObject = obj(
        "id" to id,
        "hostUserID" to hostUserId,
        "hostUsername" to hostUsername,
        "title" to title,
        "channelID" to channelId,
        "surface" to surface,
        "visibility" to visibility,
        "latitude" to latitude,
        "longitude" to longitude,
        "viewersCount" to viewers.size,
        "startedAt" to startedAt,
        "updatedAt" to updatedAt,
        "isActive" to isActive,
    )
}

internal class Event(val id: String, val organizerId: String, val created: Long, val data: JSONObject) {
    val participants = LinkedHashSet<String>()
    val savers = LinkedHashSet<String>()
}

internal class Chat(val id: String, val isGroup: Boolean, val created: Long) {
    val users = mutableListOf<String>()
    var name = ""
    var chatType = "private"
    var adminId: String? = null
    var imageUrl = ""
    var onlyAdminCanPost = false
    var channelUsername: String? = null
    var commentsEnabled = true
    var description = ""
    var isBlocked = false
    val messages = mutableListOf<Msg>()
    /** Per user: the sequence number of the last message read, and of the history cleared. */
    val lastRead = HashMap<String, Long>()
    val clearedAt = HashMap<String, Long>()
    val archived = HashSet<String>()
    val muted = HashSet<String>()
    val pinned = HashSet<String>()
    val typing = HashMap<String, Pair<Boolean, Long>>()

    fun visibleTo(userId: String): List<Msg> =
        messages.filter { it.seq > (clearedAt[userId] ?: 0L) && userId !in it.deletedFor }

    fun unread(userId: String): Int =
        visibleTo(userId).count { it.seq > (lastRead[userId] ?: 0L) && it.json.optString("senderID") != userId }
}

internal class Msg(val seq: Long, val json: JSONObject) {
    val deletedFor = HashSet<String>()
    val viewers = LinkedHashSet<String>()
    val reactions = LinkedHashMap<String, String>()

    fun render(): JSONObject = JSONObject(json.toString())
        .put("reactions", JSONObject(reactions as Map<*, *>))
        .put("viewsCount", viewers.size)
}
