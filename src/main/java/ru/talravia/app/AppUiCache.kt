/*
 * Converts feed posts, reels, chat previews, private chat messages, user summaries and group chat
 * details into org.json objects and parses them back, giving the UI cache a text form for each
 * model. Each toJson writer puts its fields under fixed keys and writes null strings as "". The
 * matching reader trims strings, turns blank ones back into null, raises negative counts to zero,
 * and returns null when an identifying field is blank. The JSONArray readers pass each element
 * through the per-item reader and keep only what it accepts, so a damaged snapshot shrinks a list
 * instead of throwing. A writer and its reader must keep the same key names for a round trip to
 * restore a value.
 */
package ru.talravia.app

import org.json.JSONArray
import org.json.JSONObject
import ru.talravia.core.network.ChatLastMessage
import ru.talravia.core.network.FeedPostPreview
import ru.talravia.core.network.GroupChatBasic
import ru.talravia.core.network.GroupChatPreview
import ru.talravia.core.network.optReplyTo
import ru.talravia.core.network.PrivateChatMessage
import ru.talravia.core.network.PrivateChatPreview
import ru.talravia.core.network.PublicUserSummary
import ru.talravia.core.network.putReplyTo
import ru.talravia.core.network.ReelFeedItem

private const val UI_CACHE_PREFS = "talravia_ui_snapshot_cache_v1"

private const val FEED_POSTS_LIMIT = 40

private const val SEARCH_POSTS_LIMIT = 12

private const val REELS_LIMIT = 2

private const val PROFILE_POSTS_LIMIT = 30

private const val CHATS_LIST_LIMIT = 120

private const val PRIVATE_CHAT_MESSAGES_LIMIT = 120

private const val GROUP_CHAT_MESSAGES_LIMIT = 120

/**
 * Parses a stored string into a JSONObject. Null, empty or whitespace-only input returns null
 * without calling the parser. Text that fails to parse, such as "{" or "[1]", also yields null
 * because runCatching swallows the exception.
 */
internal fun String?.toJsonObjectOrNull(): JSONObject? {
    val raw = this?.trim().orEmpty()
    if (raw.isEmpty()) return null
    return runCatching { JSONObject(raw) }.getOrNull()
}

/**
 * Reads a string field, trimmed, with "" for a missing key. A value of only spaces counts as
 * absent, so "  " returns null and " Bob " returns "Bob".
 */
internal fun JSONObject.optStringOrNull(key: String): String? {
    val value = optString(key, "").trim()
    return value.ifEmpty { null }
}

/**
 * Accepts the value either as a JSON number or as a numeric string. Both 42 and "42" give 42L, and
 * 1.9 is truncated to 1 by Number.toLong. "abc", booleans, objects and an explicit JSON null all
 * give null.
 */
private fun JSONObject.optLongOrNull(key: String): Long? {
    if (!has(key) || isNull(key)) return null
    return when (val raw = opt(key)) {
        is Number -> raw.toLong()
        is String -> raw.toLongOrNull()
        else -> null
    }
}

/**
 * Follows the same rules as optLongOrNull but produces doubles. A stored 3 becomes 3.0, "2.5"
 * becomes 2.5, and a non-numeric string gives null.
 */
private fun JSONObject.optDoubleOrNull(key: String): Double? {
    if (!has(key) || isNull(key)) return null
    return when (val raw = opt(key)) {
        is Number -> raw.toDouble()
        is String -> raw.toDoubleOrNull()
        else -> null
    }
}

/**
 * A missing key or a non-array value yields an empty list rather than null.
 */
private fun JSONObject.optStringList(key: String): List<String> {
    val array = optJSONArray(key) ?: return emptyList()
    return buildList(array.length()) {
        for (index in 0 until array.length()) {
            // optString turns non-string elements into text, so a number 5 becomes "5". Blank
            // elements are dropped, so ["a", " ", "b "] gives ["a", "b"].
            val value = array.optString(index).trim()
            if (value.isNotEmpty()) add(value)
        }
    }
}

/**
 * Builds a map of trimmed keys to trimmed string values, skipping any pair where either side is
 * blank. Non-string values are turned into text by optString.
 */
internal fun JSONObject.toStringMap(): Map<String, String> {
    return buildMap {
        val iterator = keys()
        while (iterator.hasNext()) {
            // The lookup below uses the trimmed key. An entry stored under " x" is therefore found
            // only if a key "x" also exists; otherwise its value reads as "" and the pair is
            // dropped.
            val key = iterator.next().trim()
            val value = optString(key).trim()
            if (key.isNotEmpty() && value.isNotEmpty()) {
                put(key, value)
            }
        }
    }
}

/**
 * Parses each nested object with toPublicUserOrNull. Entries that are not objects, or that lack an
 * id or username, are skipped by the continue before the key check. As in toStringMap, the lookup
 * uses the trimmed key.
 */
internal fun JSONObject.toPublicUsersMap(): Map<String, PublicUserSummary> {
    return buildMap {
        val iterator = keys()
        while (iterator.hasNext()) {
            val key = iterator.next().trim()
            val value = optJSONObject(key)?.toPublicUserOrNull() ?: continue
            if (key.isNotEmpty()) {
                put(key, value)
            }
        }
    }
}

/**
 * Writes a string map as a flat object, dropping pairs whose key or value is blank after trimming.
 * If two keys trim to the same text, the later entry in iteration order overwrites the earlier
 * one. Message reactions are stored through this writer.
 */
internal fun Map<String, String>.toJsonObject(): JSONObject {
    return JSONObject().apply {
        entries.forEach { (key, value) ->
            val normalizedKey = key.trim()
            val normalizedValue = value.trim()
            if (normalizedKey.isNotEmpty() && normalizedValue.isNotEmpty()) {
                put(normalizedKey, normalizedValue)
            }
        }
    }
}

/**
 * Handles maps whose values become objects. Only the key is trimmed and checked, while valueMapper
 * receives the original entry with its untrimmed key. A blank key skips the mapper call entirely.
 */
internal fun <T> Map<String, T>.toJsonObject(valueMapper: (Map.Entry<String, T>) -> JSONObject): JSONObject {
    return JSONObject().apply {
        entries.forEach { entry ->
            val normalizedKey = entry.key.trim()
            if (normalizedKey.isNotEmpty()) {
                put(normalizedKey, valueMapper(entry))
            }
        }
    }
}

/**
 * Every array reader here follows the same pattern. A null array gives an empty list. An element
 * that is not an object, or that its item reader rejects, is skipped, so [post, 7, {"id":""}]
 * yields a single post.
 */
internal fun JSONArray?.toFeedPosts(): List<FeedPostPreview> {
    val array = this ?: return emptyList()
    return buildList(array.length()) {
        for (index in 0 until array.length()) {
            array.optJSONObject(index)?.toFeedPostOrNull()?.let(::add)
        }
    }
}

internal fun JSONArray?.toReelItems(): List<ReelFeedItem> {
    val array = this ?: return emptyList()
    return buildList(array.length()) {
        for (index in 0 until array.length()) {
            array.optJSONObject(index)?.toReelItemOrNull()?.let(::add)
        }
    }
}

internal fun JSONArray?.toPrivateChatPreviews(): List<PrivateChatPreview> {
    val array = this ?: return emptyList()
    return buildList(array.length()) {
        for (index in 0 until array.length()) {
            array.optJSONObject(index)?.toPrivateChatPreviewOrNull()?.let(::add)
        }
    }
}

/**
 * Group previews need only a chatId to be kept. Entries without a peer therefore survive here,
 * whereas the private-chat reader would drop them.
 */
internal fun JSONArray?.toGroupChatPreviews(): List<GroupChatPreview> {
    val array = this ?: return emptyList()
    return buildList(array.length()) {
        for (index in 0 until array.length()) {
            array.optJSONObject(index)?.toGroupChatPreviewOrNull()?.let(::add)
        }
    }
}

internal fun JSONArray?.toPrivateChatMessages(): List<PrivateChatMessage> {
    val array = this ?: return emptyList()
    return buildList(array.length()) {
        for (index in 0 until array.length()) {
            array.optJSONObject(index)?.toPrivateChatMessageOrNull()?.let(::add)
        }
    }
}

/**
 * Null optional strings are written as "", and the reader's optStringOrNull turns them back into
 * null. A null previewImageUrl thus round-trips as null. Lists are copied into JSONArray values.
 */
internal fun FeedPostPreview.toJson(): JSONObject {
    return JSONObject()
        .put("id", id)
        .put("authorId", authorId)
        .put("description", description)
        .put("createdAtMs", createdAtMs)
        .put("likesCount", likesCount)
        .put("commentsCount", commentsCount)
        .put("viewsCount", viewsCount)
        .put("mediaTypes", JSONArray(mediaTypes))
        .put("mediaUrls", JSONArray(mediaUrls))
        .put("previewImageUrl", previewImageUrl.orEmpty())
        .put("primaryVideoUrl", primaryVideoUrl.orEmpty())
        .put("type", type)
        .put("authorName", authorName.orEmpty())
}

/**
 * Rejects posts whose id or authorId is blank. createdAtMs goes through optLongOrNull, so a
 * missing or non-numeric value stays null instead of becoming 0. Negative counts such as -3 are
 * raised to 0. description and type are kept untrimmed.
 */
private fun JSONObject.toFeedPostOrNull(): FeedPostPreview? {
    val id = optString("id", "").trim()
    val authorId = optString("authorId", "").trim()
    if (id.isEmpty() || authorId.isEmpty()) return null
    return FeedPostPreview(
        id = id,
        authorId = authorId,
        description = optString("description", ""),
        createdAtMs = optLongOrNull("createdAtMs"),
        likesCount = optInt("likesCount", 0).coerceAtLeast(0),
        commentsCount = optInt("commentsCount", 0).coerceAtLeast(0),
        viewsCount = optInt("viewsCount", 0).coerceAtLeast(0),
        mediaTypes = optStringList("mediaTypes"),
        mediaUrls = optStringList("mediaUrls"),
        previewImageUrl = optStringOrNull("previewImageUrl"),
        primaryVideoUrl = optStringOrNull("primaryVideoUrl"),
        type = optString("type", ""),
        authorName = optStringOrNull("authorName"),
    )
}

/**
 * Uses the same "" for null convention. playbackUrl is written as is because the reader requires
 * it to be present.
 */
internal fun ReelFeedItem.toJson(): JSONObject {
    return JSONObject()
        .put("id", id)
        .put("userId", userId)
        .put("sourcePostId", sourcePostId.orEmpty())
        .put("description", description)
        .put("createdAt", createdAt.orEmpty())
        .put("likesCount", likesCount)
        .put("commentsCount", commentsCount)
        .put("viewsCount", viewsCount)
        .put("previewImageUrl", previewImageUrl.orEmpty())
        .put("playbackUrl", playbackUrl)
        .put("viewerLiked", viewerLiked)
        .put("viewerFollowingAuthor", viewerFollowingAuthor)
}

/**
 * A reel also needs a non-blank playbackUrl, and the trimmed URL is what gets stored. A reel
 * without one is dropped by toReelItems. Both viewer flags default to false.
 */
private fun JSONObject.toReelItemOrNull(): ReelFeedItem? {
    val id = optString("id", "").trim()
    val userId = optString("userId", "").trim()
    val playbackUrl = optString("playbackUrl", "").trim()
    if (id.isEmpty() || userId.isEmpty() || playbackUrl.isEmpty()) return null
    return ReelFeedItem(
        id = id,
        userId = userId,
        sourcePostId = optStringOrNull("sourcePostId"),
        description = optString("description", ""),
        createdAt = optStringOrNull("createdAt"),
        likesCount = optInt("likesCount", 0).coerceAtLeast(0),
        commentsCount = optInt("commentsCount", 0).coerceAtLeast(0),
        viewsCount = optInt("viewsCount", 0).coerceAtLeast(0),
        previewImageUrl = optStringOrNull("previewImageUrl"),
        playbackUrl = playbackUrl,
        viewerLiked = optBoolean("viewerLiked", false),
        viewerFollowingAuthor = optBoolean("viewerFollowingAuthor", false)
    )
}

/**
 * Writes the nested last-message object used inside both kinds of chat preview. A null senderId
 * becomes "".
 */
private fun ChatLastMessage.toJson(): JSONObject {
    return JSONObject()
        .put("id", id)
        .put("type", type)
        .put("text", text)
        .put("senderId", senderId.orEmpty())
        .put("createdAtMs", createdAtMs)
}

/**
 * Only a blank id rejects the message. The preview writers emit an empty JSONObject for a missing
 * lastMessage, and that empty object therefore reads back as null.
 */
private fun JSONObject.toChatLastMessageOrNull(): ChatLastMessage? {
    val id = optString("id", "").trim()
    if (id.isEmpty()) return null
    return ChatLastMessage(
        id = id,
        type = optString("type", ""),
        text = optString("text", ""),
        senderId = optStringOrNull("senderId"),
        createdAtMs = optLongOrNull("createdAtMs")
    )
}

/**
 * lastMessage is always written, as an empty object when absent, so the key is present even for a
 * chat with no messages.
 */
internal fun PrivateChatPreview.toJson(): JSONObject {
    return JSONObject()
        .put("chatId", chatId)
        .put("peerUserId", peerUserId)
        .put("timestampMs", timestampMs)
        .put("unreadCount", unreadCount)
        .put("archived", archived)
        .put("muted", muted)
        .put("pinned", pinned)
        .put("lastMessage", lastMessage?.toJson() ?: JSONObject())
}

/**
 * Both chatId and peerUserId must be non-blank. timestampMs falls back to 0 when missing or
 * unparseable, rather than staying null.
 */
private fun JSONObject.toPrivateChatPreviewOrNull(): PrivateChatPreview? {
    val chatId = optString("chatId", "").trim()
    val peerUserId = optString("peerUserId", "").trim()
    if (chatId.isEmpty() || peerUserId.isEmpty()) return null
    return PrivateChatPreview(
        chatId = chatId,
        peerUserId = peerUserId,
        timestampMs = optLong("timestampMs", 0L),
        unreadCount = optInt("unreadCount", 0).coerceAtLeast(0),
        archived = optBoolean("archived", false),
        muted = optBoolean("muted", false),
        pinned = optBoolean("pinned", false),
        lastMessage = optJSONObject("lastMessage")?.toChatLastMessageOrNull()
    )
}

/**
 * userIds is copied into a JSONArray, and optional strings are written as "".
 */
internal fun GroupChatPreview.toJson(): JSONObject {
    return JSONObject()
        .put("chatId", chatId)
        .put("name", name)
        .put("chatType", chatType)
        .put("timestampMs", timestampMs)
        .put("unreadCount", unreadCount)
        .put("archived", archived)
        .put("muted", muted)
        .put("pinned", pinned)
        .put("onlyAdminCanPost", onlyAdminCanPost)
        .put("channelUsername", channelUsername.orEmpty())
        .put("commentsEnabled", commentsEnabled)
        .put("avatarUrl", avatarUrl.orEmpty())
        .put("isBlocked", isBlocked)
        .put("lastMessage", lastMessage?.toJson() ?: JSONObject())
        .put("userIds", JSONArray(userIds))
}

/**
 * Only chatId is required. commentsEnabled defaults to true when the key is missing, while the
 * other flags default to false, so an object without that key shows comments as on.
 */
private fun JSONObject.toGroupChatPreviewOrNull(): GroupChatPreview? {
    val chatId = optString("chatId", "").trim()
    if (chatId.isEmpty()) return null
    return GroupChatPreview(
        chatId = chatId,
        name = optString("name", ""),
        chatType = optString("chatType", ""),
        timestampMs = optLong("timestampMs", 0L),
        unreadCount = optInt("unreadCount", 0).coerceAtLeast(0),
        archived = optBoolean("archived", false),
        muted = optBoolean("muted", false),
        pinned = optBoolean("pinned", false),
        onlyAdminCanPost = optBoolean("onlyAdminCanPost", false),
        channelUsername = optStringOrNull("channelUsername"),
        commentsEnabled = optBoolean("commentsEnabled", true),
        avatarUrl = optStringOrNull("avatarUrl"),
        isBlocked = optBoolean("isBlocked", false),
        lastMessage = optJSONObject("lastMessage")?.toChatLastMessageOrNull(),
        userIds = optStringList("userIds")
    )
}

/**
 * Counts and flags are written directly. name, bio, avatarUrl and location are written as "" when
 * null.
 */
internal fun PublicUserSummary.toJson(): JSONObject {
    return JSONObject()
        .put("id", id)
        .put("username", username)
        .put("name", name.orEmpty())
        .put("bio", bio.orEmpty())
        .put("avatarUrl", avatarUrl.orEmpty())
        .put("isClosed", isClosed)
        .put("isVerified", isVerified)
        .put("isAdmin", isAdmin)
        .put("followersCount", followersCount)
        .put("followingCount", followingCount)
        .put("location", location.orEmpty())
}

/**
 * Requires a non-blank id and username. toPublicUsersMap applies this check to each map value, so
 * any user that fails it is left out of that map.
 */
internal fun JSONObject.toPublicUserOrNull(): PublicUserSummary? {
    val id = optString("id", "").trim()
    val username = optString("username", "").trim()
    if (id.isEmpty() || username.isEmpty()) return null
    return PublicUserSummary(
        id = id,
        username = username,
        name = optStringOrNull("name"),
        bio = optStringOrNull("bio"),
        avatarUrl = optStringOrNull("avatarUrl"),
        isClosed = optBoolean("isClosed", false),
        isVerified = optBoolean("isVerified", false),
        isAdmin = optBoolean("isAdmin", false),
        followersCount = optInt("followersCount", 0).coerceAtLeast(0),
        followingCount = optInt("followingCount", 0).coerceAtLeast(0),
        location = optStringOrNull("location")
    )
}

/**
 * putReplyTo is called only when replyTo is non-null, so a message that is not a reply skips that
 * call. Reactions go through the string-map writer, which drops blank keys and values.
 */
internal fun PrivateChatMessage.toJson(): JSONObject {
    return JSONObject()
        .put("id", id)
        .put("chatId", chatId)
        .put("senderId", senderId)
        .put("recipientId", recipientId.orEmpty())
        .put("type", type)
        .put("text", text)
        .put("createdAtMs", createdAtMs)
        .put("imageUrl", imageUrl.orEmpty())
        .put("videoUrl", videoUrl.orEmpty())
        .put("audioUrl", audioUrl.orEmpty())
        .put("audioDurationSec", audioDurationSec)
        .put("mediaUrls", JSONArray(mediaUrls))
        .put("documentUrl", documentUrl.orEmpty())
        .put("documentName", documentName.orEmpty())
        .put("documentMimeType", documentMimeType.orEmpty())
        .put("documentSizeBytes", documentSizeBytes)
        .put("locationName", locationName.orEmpty())
        .put("locationLatitude", locationLatitude.orEmpty())
        .put("locationLongitude", locationLongitude.orEmpty())
        .put("eventId", eventId.orEmpty())
        .put("storyId", storyId.orEmpty())
        .put("postId", postId.orEmpty())
        .put("viewsCount", viewsCount)
        .put("reactions", reactions.toJsonObject())
        .put("forwardedFromType", forwardedFromType.orEmpty())
        .put("forwardedFromId", forwardedFromId.orEmpty())
        .put("forwardedFromName", forwardedFromName.orEmpty())
        .put("forwardedFromVerified", forwardedFromVerified)
        .put("isEdited", isEdited)
        .also { json -> replyTo?.let(json::putReplyTo) }
}

/**
 * Requires a non-blank id, chatId and senderId. createdAtMs uses optLong with a default of 0.
 * audioDurationSec and documentSizeBytes go through the OrNull readers, so an absent value stays
 * null. A missing reactions object becomes an empty map, and the reply is read back by optReplyTo.
 */
private fun JSONObject.toPrivateChatMessageOrNull(): PrivateChatMessage? {
    val id = optString("id", "").trim()
    val chatId = optString("chatId", "").trim()
    val senderId = optString("senderId", "").trim()
    if (id.isEmpty() || chatId.isEmpty() || senderId.isEmpty()) return null
    return PrivateChatMessage(
        id = id,
        chatId = chatId,
        senderId = senderId,
        recipientId = optStringOrNull("recipientId"),
        type = optString("type", ""),
        text = optString("text", ""),
        createdAtMs = optLong("createdAtMs", 0L),
        imageUrl = optStringOrNull("imageUrl"),
        videoUrl = optStringOrNull("videoUrl"),
        audioUrl = optStringOrNull("audioUrl"),
        audioDurationSec = optDoubleOrNull("audioDurationSec"),
        mediaUrls = optStringList("mediaUrls"),
        documentUrl = optStringOrNull("documentUrl"),
        documentName = optStringOrNull("documentName"),
        documentMimeType = optStringOrNull("documentMimeType"),
        documentSizeBytes = optLongOrNull("documentSizeBytes"),
        locationName = optStringOrNull("locationName"),
        locationLatitude = optStringOrNull("locationLatitude"),
        locationLongitude = optStringOrNull("locationLongitude"),
        eventId = optStringOrNull("eventId"),
        storyId = optStringOrNull("storyId"),
        postId = optStringOrNull("postId"),
        viewsCount = optInt("viewsCount", 0).coerceAtLeast(0),
        reactions = optJSONObject("reactions")?.toStringMap() ?: emptyMap(),
        forwardedFromType = optStringOrNull("forwardedFromType"),
        forwardedFromId = optStringOrNull("forwardedFromId"),
        forwardedFromName = optStringOrNull("forwardedFromName"),
        forwardedFromVerified = optBoolean("forwardedFromVerified", false),
        isEdited = optBoolean("isEdited", false),
        replyTo = optReplyTo(),
    )
}

/**
 * Stores the member list under "usersIds". This matches the reader below but differs from the
 * "userIds" key used for group previews, so the two JSON shapes are not interchangeable.
 */
internal fun GroupChatBasic.toJson(): JSONObject {
    return JSONObject()
        .put("chatId", chatId)
        .put("name", name)
        .put("chatType", chatType)
        .put("usersIds", JSONArray(usersIds))
        .put("adminId", adminId.orEmpty())
        .put("imageUrl", imageUrl.orEmpty())
        .put("onlyAdminCanPost", onlyAdminCanPost)
        .put("isBlocked", isBlocked)
        .put("channelUsername", channelUsername.orEmpty())
        .put("commentsEnabled", commentsEnabled)
        .put("description", description.orEmpty())
}

/**
 * The receiver may be null, so a result of optJSONObject can be passed straight in. A null object
 * or a blank chatId gives null. commentsEnabled defaults to true, as in group previews.
 */
internal fun JSONObject?.toGroupChatBasicOrNull(): GroupChatBasic? {
    val json = this ?: return null
    val chatId = json.optString("chatId", "").trim()
    if (chatId.isEmpty()) return null
    return GroupChatBasic(
        chatId = chatId,
        name = json.optString("name", ""),
        chatType = json.optString("chatType", ""),
        usersIds = json.optStringList("usersIds"),
        adminId = json.optStringOrNull("adminId"),
        imageUrl = json.optStringOrNull("imageUrl"),
        onlyAdminCanPost = json.optBoolean("onlyAdminCanPost", false),
        isBlocked = json.optBoolean("isBlocked", false),
        channelUsername = json.optStringOrNull("channelUsername"),
        commentsEnabled = json.optBoolean("commentsEnabled", true),
        description = json.optStringOrNull("description")
    )
}
