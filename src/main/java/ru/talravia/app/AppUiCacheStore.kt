/*
 * Stores per-user JSON snapshots of feed, search recommendations, reels, chat list, private and
 * group threads and profile data in one private SharedPreferences file. Each persist method trims
 * its ids, returns early when any is blank, caps its lists, builds a JSONObject and stores its
 * string under a key made from a prefix and the ids, overwriting any earlier snapshot. Each read
 * method rebuilds that key from the same prefix and ids, parses the string and maps fields back
 * into a snapshot type. A read returns null, or an empty list for search recommendations, when
 * nothing is stored or the text is not a JSON object. Reads and writes share no state beyond the
 * preferences file, and pair up only through identical key construction.
 */
package ru.talravia.app

import android.content.Context
import android.content.SharedPreferences

import org.json.JSONArray
import org.json.JSONObject

import ru.talravia.core.network.FeedPostPreview
import ru.talravia.core.network.GroupChatBasic
import ru.talravia.core.network.GroupChatPreview
import ru.talravia.core.network.PrivateChatMessage
import ru.talravia.core.network.PrivateChatPreview
import ru.talravia.core.network.PublicUserSummary
import ru.talravia.core.network.ReelFeedItem

internal object AppUiCacheStore {
    /**
     * Renaming this opens a different preferences file, so every earlier snapshot stops being
     * found and reads return null until the screens persist again.
     */
    private const val PREFS_NAME = "talravia_ui_snapshot_cache_v1"
    private const val KEY_FEED = "feed"
    private const val KEY_SEARCH_RECOMMENDATIONS = "search_recommendations"
    private const val KEY_REELS = "reels"
    private const val KEY_CHATS_LIST = "chats_list"
    private const val KEY_PRIVATE_THREAD = "private_thread"
    private const val KEY_GROUP_THREAD = "group_thread"
    private const val KEY_PROFILE_HOME = "profile_home"

    private fun prefs(context: Context) =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Trimming here lets readers pass untrimmed ids and still hit the key a persister wrote; for
     * example, prefix "feed" and id " 42 " give "feed_42".
     */
    private fun userKey(prefix: String, userId: String): String {
        val normalized = userId.trim()
        return "${prefix}_$normalized"
    }

    /**
     * The order of ids is part of the key, so for current "u1", chat "c9" and peer "u2" the key is
     * "private_thread_u1_c9_u2". Swapping current and peer gives a different entry.
     */
    private fun privateThreadKey(currentUserId: String, chatId: String, peerUserId: String): String {
        val current = currentUserId.trim()
        val chat = chatId.trim()
        val peer = peerUserId.trim()
        return "${KEY_PRIVATE_THREAD}_${current}_${chat}_$peer"
    }

    /**
     * Produces keys like "group_thread_u1_c9". The key holds no peer id, so one entry covers the
     * whole group chat for that current user.
     */
    private fun groupThreadKey(currentUserId: String, chatId: String): String {
        val current = currentUserId.trim()
        val chat = chatId.trim()
        return "${KEY_GROUP_THREAD}_${current}_$chat"
    }

    /**
     * Returns null when no string is stored or it does not become a JSON object. runCatching also
     * turns anything thrown while converting the fields or building the snapshot into null.
     */
    fun readFeedSnapshot(context: Context, userId: String): FeedCacheSnapshot? {
        val key = userKey(KEY_FEED, userId)
        val raw = prefs(context).getString(key, null) ?: return null
        val json = raw.toJsonObjectOrNull() ?: return null

        return runCatching {
            FeedCacheSnapshot(
                currentUsername = json.optString("currentUsername").trim(),
                currentAvatarUrl = json.optStringOrNull("currentAvatarUrl"),
                posts = json.optJSONArray("posts").toFeedPosts(),
                authorHandles = json.optJSONObject("authorHandles").toStringMap(),
                authorAvatars = json.optJSONObject("authorAvatars").toStringMap()
            )
        }.getOrNull()
    }

    /**
     * A blank id writes nothing, so no entry is ever stored under the bare "feed_" key. Only the
     * first 40 posts are kept. The author maps are written whole.
     */
    fun persistFeedSnapshot(
        context: Context,
        userId: String,
        currentUsername: String,
        currentAvatarUrl: String?,
        posts: List<FeedPostPreview>,
        authorHandles: Map<String, String>,
        authorAvatars: Map<String, String>
    ) {
        val normalizedUserId = userId.trim()
        if (normalizedUserId.isEmpty()) return

        // A null avatar is stored as an empty string rather than passed as null, because
        // JSONObject.put with null removes the key instead of storing it.
        val json = JSONObject()
            .put("currentUsername", currentUsername.trim())
            .put("currentAvatarUrl", currentAvatarUrl?.trim().orEmpty())
            .put("posts", JSONArray(posts.take(40).map { it.toJson() }))
            .put("authorHandles", authorHandles.toJsonObject())
            .put("authorAvatars", authorAvatars.toJsonObject())

        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read right after this call already sees the new snapshot.
        prefs(context).edit()
            .putString(userKey(KEY_FEED, normalizedUserId), json.toString())
            .apply()
    }

    /**
     * Unlike the other readers, this returns an empty list instead of null and has no runCatching,
     * so anything thrown while converting the posts reaches the caller.
     */
    fun readSearchRecommendations(
        context: Context,
        userId: String
    ): List<FeedPostPreview> {
        val key = userKey(KEY_SEARCH_RECOMMENDATIONS, userId)
        val raw = prefs(context).getString(key, null) ?: return emptyList()
        val json = raw.toJsonObjectOrNull() ?: return emptyList()

        return json.optJSONArray("posts").toFeedPosts()
    }

    fun persistSearchRecommendations(
        context: Context,
        userId: String,
        posts: List<FeedPostPreview>
    ) {
        val normalizedUserId = userId.trim()
        if (normalizedUserId.isEmpty()) return

        // Keeps at most the first 12 posts.
        val json = JSONObject()
            .put("posts", JSONArray(posts.take(12).map { it.toJson() }))

        prefs(context).edit()
            .putString(userKey(KEY_SEARCH_RECOMMENDATIONS, normalizedUserId), json.toString())
            .apply()
    }

    fun readReelsSnapshot(context: Context, userId: String): ReelsCacheSnapshot? {
        val key = userKey(KEY_REELS, userId)
        val raw = prefs(context).getString(key, null) ?: return null
        val json = raw.toJsonObjectOrNull() ?: return null

        return runCatching {
            ReelsCacheSnapshot(
                reels = json.optJSONArray("reels").toReelItems(),
                authorHandles = json.optJSONObject("authorHandles").toStringMap(),
                authorAvatars = json.optJSONObject("authorAvatars").toStringMap()
            )
        }.getOrNull()
    }

    fun persistReelsSnapshot(
        context: Context,
        userId: String,
        reels: List<ReelFeedItem>,
        authorHandles: Map<String, String>,
        authorAvatars: Map<String, String>
    ) {
        val normalizedUserId = userId.trim()
        if (normalizedUserId.isEmpty()) return
        // Only the first two reels are cached. For reels by "a" and " b " the id set is {"a",
        // "b"}, and a handle keyed "c" is dropped. Only reel ids are trimmed, so map keys must
        // match them exactly. Blank reel ids add nothing to the set.
        val previewReels = reels.take(2)
        // Only keep author data for the authors of the cached reels.
        val authorIds = previewReels
            .map { it.userId.trim() }
            .filter { it.isNotEmpty() }
            .toSet()

        val json = JSONObject()
            .put("reels", JSONArray(previewReels.map { it.toJson() }))
            .put("authorHandles", authorHandles.filterKeys { it in authorIds }.toJsonObject())
            .put("authorAvatars", authorAvatars.filterKeys { it in authorIds }.toJsonObject())

        prefs(context).edit()
            .putString(userKey(KEY_REELS, normalizedUserId), json.toString())
            .apply()
    }

    fun readChatsListSnapshot(context: Context, userId: String): ChatsListCacheSnapshot? {
        val key = userKey(KEY_CHATS_LIST, userId)
        val raw = prefs(context).getString(key, null) ?: return null
        val json = raw.toJsonObjectOrNull() ?: return null

        return runCatching {
            ChatsListCacheSnapshot(
                privateChats = json.optJSONArray("privateChats").toPrivateChatPreviews(),
                groupChats = json.optJSONArray("groupChats").toGroupChatPreviews(),
                peerUsers = json.optJSONObject("peerUsers").toPublicUsersMap()
            )
        }.getOrNull()
    }

    fun persistChatsListSnapshot(
        context: Context,
        userId: String,
        privateChats: List<PrivateChatPreview>,
        groupChats: List<GroupChatPreview>,
        peerUsers: Map<String, PublicUserSummary>
    ) {
        val normalizedUserId = userId.trim()
        if (normalizedUserId.isEmpty()) return

        // Each chat list is cut to its first 120 entries, while every entry of peerUsers is kept.
        // Each user is converted through its map entry's value.
        val json = JSONObject()
            .put("privateChats", JSONArray(privateChats.take(120).map { it.toJson() }))
            .put("groupChats", JSONArray(groupChats.take(120).map { it.toJson() }))
            .put("peerUsers", peerUsers.toJsonObject { it.value.toJson() })

        prefs(context).edit()
            .putString(userKey(KEY_CHATS_LIST, normalizedUserId), json.toString())
            .apply()
    }

    fun readPrivateChatThreadSnapshot(
        context: Context,
        currentUserId: String,
        chatId: String,
        peerUserId: String
    ): PrivateChatThreadCacheSnapshot? {
        val key = privateThreadKey(currentUserId, chatId, peerUserId)
        val raw = prefs(context).getString(key, null) ?: return null
        val json = raw.toJsonObjectOrNull() ?: return null

        return runCatching {
            PrivateChatThreadCacheSnapshot(
                peerHandle = json.optStringOrNull("peerHandle"),
                peerAvatarUrl = json.optStringOrNull("peerAvatarUrl"),
                currentAvatarUrl = json.optStringOrNull("currentAvatarUrl"),
                currentUsername = json.optStringOrNull("currentUsername"),
                messages = json.optJSONArray("messages").toPrivateChatMessages()
            )
        }.getOrNull()
    }

    /**
     * All three ids must be non-blank after trimming, or nothing is written. The trimmed ids build
     * the same key the reader derives from untrimmed input.
     */
    fun persistPrivateChatThreadSnapshot(
        context: Context,
        currentUserId: String,
        chatId: String,
        peerUserId: String,
        peerHandle: String?,
        peerAvatarUrl: String?,
        currentAvatarUrl: String?,
        currentUsername: String?,
        messages: List<PrivateChatMessage>
    ) {
        val normalizedCurrentUserId = currentUserId.trim()
        val normalizedChatId = chatId.trim()
        val normalizedPeerUserId = peerUserId.trim()
        if (normalizedCurrentUserId.isEmpty() || normalizedChatId.isEmpty() || normalizedPeerUserId.isEmpty()) return

        // Null text fields become empty strings so each key stays present. takeLast keeps the
        // final 120 messages of the list rather than the first.
        val json = JSONObject()
            .put("peerHandle", peerHandle?.trim().orEmpty())
            .put("peerAvatarUrl", peerAvatarUrl?.trim().orEmpty())
            .put("currentAvatarUrl", currentAvatarUrl?.trim().orEmpty())
            .put("currentUsername", currentUsername?.trim().orEmpty())
            .put("messages", JSONArray(messages.takeLast(120).map { it.toJson() }))

        prefs(context).edit()
            .putString(
                privateThreadKey(normalizedCurrentUserId, normalizedChatId, normalizedPeerUserId),
                json.toString()
            )
            .apply()
    }

    fun readGroupChatThreadSnapshot(
        context: Context,
        currentUserId: String,
        chatId: String
    ): GroupChatThreadCacheSnapshot? {
        val key = groupThreadKey(currentUserId, chatId)
        val raw = prefs(context).getString(key, null) ?: return null
        val json = raw.toJsonObjectOrNull() ?: return null

        return runCatching {
            GroupChatThreadCacheSnapshot(
                chatInfo = json.optJSONObject("chatInfo").toGroupChatBasicOrNull(),
                messages = json.optJSONArray("messages").toPrivateChatMessages(),
                senderHandles = json.optJSONObject("senderHandles").toStringMap(),
                participantsById = json.optJSONObject("participantsById").toPublicUsersMap()
            )
        }.getOrNull()
    }

    /**
     * Needs only the current user and chat ids. Messages use the same PrivateChatMessage type as
     * private threads and are read back with the same converter.
     */
    fun persistGroupChatThreadSnapshot(
        context: Context,
        currentUserId: String,
        chatId: String,
        chatInfo: GroupChatBasic?,
        messages: List<PrivateChatMessage>,
        senderHandles: Map<String, String>,
        participantsById: Map<String, PublicUserSummary>
    ) {
        val normalizedCurrentUserId = currentUserId.trim()
        val normalizedChatId = chatId.trim()
        if (normalizedCurrentUserId.isEmpty() || normalizedChatId.isEmpty()) return

        // A null chatInfo is stored as an empty object, so the "chatInfo" key is always present.
        // Whether that reads back as null is decided by toGroupChatBasicOrNull.
        val json = JSONObject()
            .put("chatInfo", chatInfo?.toJson() ?: JSONObject())
            .put("messages", JSONArray(messages.takeLast(120).map { it.toJson() }))
            .put("senderHandles", senderHandles.toJsonObject())
            .put("participantsById", participantsById.toJsonObject { it.value.toJson() })

        prefs(context).edit()
            .putString(groupThreadKey(normalizedCurrentUserId, normalizedChatId), json.toString())
            .apply()
    }

    /**
     * A stored empty profile object is handed to toPublicUserOrNull, which decides whether the
     * snapshot's profile is null.
     */
    fun readProfileSnapshot(context: Context, userId: String): ProfileCacheSnapshot? {
        val key = userKey(KEY_PROFILE_HOME, userId)
        val raw = prefs(context).getString(key, null) ?: return null
        val json = raw.toJsonObjectOrNull() ?: return null

        return runCatching {
            ProfileCacheSnapshot(
                profile = json.optJSONObject("profile").toPublicUserOrNull(),
                posts = json.optJSONArray("posts").toFeedPosts()
            )
        }.getOrNull()
    }

    /**
     * Posts are cut to the first 30. A null profile is stored as an empty JSONObject, matching how
     * the group thread handles a null chatInfo.
     */
    fun persistProfileSnapshot(
        context: Context,
        userId: String,
        profile: PublicUserSummary?,
        posts: List<FeedPostPreview>
    ) {
        val normalizedUserId = userId.trim()
        if (normalizedUserId.isEmpty()) return

        val json = JSONObject()
            .put("profile", profile?.toJson() ?: JSONObject())
            .put("posts", JSONArray(posts.take(30).map { it.toJson() }))

        prefs(context).edit()
            .putString(userKey(KEY_PROFILE_HOME, normalizedUserId), json.toString())
            .apply()
    }
}
