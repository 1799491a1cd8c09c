// Part of the in-memory stand-in for the app's backend server (see BackendStandIn.kt).
package ru.talravia.stubs.backend

import okhttp3.mockwebserver.MockResponse
import org.json.JSONObject

/** Chats with unread messages that are not muted, for the notification counters. */
internal fun State.unreadChats(userId: String): Int =
    chats.values.count { userId in it.users && userId !in it.muted && it.unread(userId) > 0 }

/**
 * Private chats, groups and channels: sending, history, read state, typing, edits, deletes,
 * reactions, archive and mute, members and info, channel links and search.
 */
internal fun Routes.chats(state: State) {
    val channelLink = Regex("[a-z0-9_]{4,32}")

    fun needChat(call: Call): Chat = state.chats[call.need("chatID")] ?: throw HttpError(404, "chat_not_found")

    /** The chat, which [userId] (the call's user) must belong to. */
    fun memberChat(call: Call, vararg userFields: String): Pair<Chat, String> {
        val chat = needChat(call)
        val userId = call.need(*userFields)
        check(userId in chat.users, 403, "not_a_member")
        return chat to userId
    }

    fun adminChat(call: Call): Chat {
        val (chat, userId) = memberChat(call, "currentUserID", "userID")
        check(chat.adminId == userId, 403, "not_chat_admin")
        return chat
    }

    fun linkOwner(username: String): Chat? = state.chats.values.firstOrNull { it.channelUsername == username }

    /** Stores the sent message with the server's time; the sender has read up to it. */
    fun store(chat: Chat, call: Call, senderId: String) {
        val message = JSONObject(call.body.toString())
        listOf("messageID", "updated", "usersIDs", "chatName").forEach { message.remove(it) }
        message.put("id", call.str("messageID").ifEmpty { state.nextId("m") })
            .put("chatID", chat.id)
            .put("senderID", senderId)
            .put("type", call.str("type").ifEmpty { "text" })
            .put("created", state.now())
        val msg = Msg(state.nextSeq(), message)
        chat.messages += msg
        chat.lastRead[senderId] = msg.seq
        chat.typing.remove(senderId)
    }

    fun lastMessageJson(chat: Chat, userId: String): JSONObject? = chat.visibleTo(userId).lastOrNull()?.json?.let {
        obj("id" to it.optString("id"), "type" to it.optString("type"), "text" to it.optString("text"), "senderID" to it.optString("senderID"), "created" to it.optLong("created"))
    }

    fun rowJson(chat: Chat, userId: String): JSONObject = obj(
        "chatID" to chat.id,
        "timestamp" to (chat.visibleTo(userId).lastOrNull()?.json?.optLong("created") ?: chat.created),
        "unread" to chat.unread(userId),
        "archived" to (userId in chat.archived),
        "muted" to (userId in chat.muted),
        "pinned" to (userId in chat.pinned),
        "lastMessage" to lastMessageJson(chat, userId),
    )

    fun groupJson(chat: Chat): JSONObject = obj(
        "chatID" to chat.id,
        "name" to chat.name,
        "chatType" to chat.chatType,
        "usersIDs" to arr(chat.users),
        "adminID" to chat.adminId,
        "imageURL" to chat.imageUrl.ifBlank { null },
        "onlyAdminCanPost" to chat.onlyAdminCanPost,
        "isBlocked" to chat.isBlocked,
        "channelUsername" to chat.channelUsername,
        "commentsEnabled" to chat.commentsEnabled,
        "description" to chat.description.ifBlank { null },
    )

    fun history(call: Call): MockResponse {
        val (chat, userId) = memberChat(call, "userID")
        var messages = chat.visibleTo(userId)
        val beforeId = call.str("beforeMessageID")
        val at = messages.indexOfFirst { it.json.optString("id") == beforeId }
        // The message's place cuts the page; its time only when it is unknown (a message of the same millisecond stays).
        val before = call.long("beforeCreated", 0L)
        messages = if (at >= 0) messages.take(at) else if (before > 0) messages.filter { it.json.optLong("created") < before } else messages
        val limit = call.int("limit", 40).coerceIn(1, 100)
        return ok("messages" to arr(messages.takeLast(limit).map { it.render() }))
    }

    on("/chat/private/send") { call ->
        val senderId = call.need("senderID")
        val recipientId = call.need("recipientID")
        state.needUser(senderId)
        val existing = state.chats[call.need("chatID")]
        if (existing != null) {
            check(!existing.isGroup && senderId in existing.users && recipientId in existing.users, 403, "not_a_member")
        }
        state.contactDenial(senderId, recipientId, "message")?.let { reason -> throw HttpError(403, reason, reason) }
        val chat = existing ?: Chat(call.str("chatID"), false, state.now()).also {
            it.users += listOf(senderId, recipientId)
            state.chats[it.id] = it
        }
        store(chat, call, senderId)
        ok()
    }

    on("/chat/private/list-basic") { call ->
        val userId = call.need("userID")
        val rows = state.chats.values.filter { !it.isGroup && userId in it.users && it.visibleTo(userId).isNotEmpty() }.map { chat ->
            rowJson(chat, userId).put("peerUserID", chat.users.firstOrNull { it != userId } ?: userId)
        }
        ok("chats" to arr(rows))
    }

    on("/group-chats/list-basic") { call ->
        val userId = call.need("userID")
        val rows = state.chats.values.filter { it.isGroup && userId in it.users && (userId !in it.clearedAt || it.visibleTo(userId).isNotEmpty()) }.map { chat ->
            val row = rowJson(chat, userId)
            val group = groupJson(chat)
            group.keys().forEach { key -> row.put(key, group.opt(key)) }
            row
        }
        ok("chats" to arr(rows))
    }

    on("/chat/private/messages/list", "/chat/messages/list") { call -> history(call) }

    on("/chat/read") { call ->
        val (chat, userId) = memberChat(call, "userID")
        chat.messages.lastOrNull()?.let { chat.lastRead[userId] = it.seq }
        ok()
    }

    on("/chat/read-state") { call ->
        val chat = needChat(call)
        val userId = call.need("userID")
        val requester = call.str("requesterUserID").ifEmpty { userId }
        val masked = requester != userId &&
            (state.users[userId]?.hideReadReceipts == true || state.users[requester]?.hideReadReceipts == true)
        ok("unread" to if (masked) 0 else chat.unread(userId), "maskedByReadReceipts" to masked)
    }

    on("/chat/typing/set") { call ->
        val (chat, userId) = memberChat(call, "userID")
        chat.typing[userId] = (call.bool("isTyping") ?: false) to state.now()
        ok()
    }

    on("/chat/typing/get") { call ->
        val chat = needChat(call)
        val typing = JSONObject()
        chat.typing.forEach { (userId, entry) ->
            typing.put(userId, obj("isTyping" to (entry.first && state.now() - entry.second < 8_000L), "updatedAtMs" to entry.second))
        }
        ok("typing" to typing)
    }

    on("/chat/message/edit") { call ->
        val (chat, userId) = memberChat(call, "userID")
        val msg = chat.messages.firstOrNull { it.json.optString("id") == call.need("messageID") } ?: throw HttpError(404, "message_not_found")
        check(msg.json.optString("senderID") == userId, 403, "not_message_sender")
        msg.json.put("text", call.need("text")).put("isEdited", true)
        ok()
    }

    on("/chat/message/delete") { call ->
        val (chat, userId) = memberChat(call, "userID")
        val msg = chat.messages.firstOrNull { it.json.optString("id") == call.need("messageID") } ?: throw HttpError(404, "message_not_found")
        if (call.bool("forEveryone") == true) {
            check(msg.json.optString("senderID") == userId || chat.adminId == userId, 403, "not_message_sender")
            chat.messages.remove(msg)
        } else {
            msg.deletedFor += userId
        }
        ok()
    }

    on("/chat/message/reaction") { call ->
        val (chat, userId) = memberChat(call, "userID")
        val msg = chat.messages.firstOrNull { it.json.optString("id") == call.need("messageID") } ?: throw HttpError(404, "message_not_found")
        if (call.bool("clear") == true) msg.reactions.remove(userId) else msg.reactions[userId] = call.need("emoji")
        ok()
    }

    on("/chat/archive/set", "/chat/mute/set") { call ->
        val (chat, userId) = memberChat(call, "userID")
        val set = if (call.path.contains("archive")) chat.archived else chat.muted
        if (call.bool(if (call.path.contains("archive")) "isArchived" else "isMuted") == true) set += userId else set -= userId
        ok()
    }

    on("/chat/private/delete") { call ->
        val (chat, userId) = memberChat(call, "userID")
        chat.clearedAt[userId] = chat.messages.lastOrNull()?.seq ?: 0L
        chat.archived -= userId
        chat.pinned -= userId
        ok()
    }

    on("/group-chats/create") { call ->
        val id = call.need("chatID")
        val creator = call.need("currentUserID")
        state.needUser(creator)
        check(state.chats[id] == null, 409, "chat_exists")
        val chatType = call.str("chatType").lowercase().ifEmpty { "group" }
        check(chatType == "group" || chatType == "channel", 400, "invalid_chat_type")
        val link = call.str("channelUsername").lowercase().ifEmpty { null }
        if (link != null) {
            check(channelLink.matches(link), 400, "invalid_channel_username")
            check(linkOwner(link) == null, 409, "channel_username_taken", "channel_username_taken")
        }
        val chat = Chat(id, true, state.now())
        chat.name = call.need("name")
        chat.chatType = chatType
        chat.adminId = creator
        chat.users += (listOf(creator) + call.list("usersIDs")).distinct().filter { state.users[it] != null }
        chat.onlyAdminCanPost = call.bool("onlyAdminCanPost") ?: (chatType == "channel")
        chat.commentsEnabled = call.bool("commentsEnabled") ?: true
        chat.channelUsername = link
        state.chats[id] = chat
        ok("chatID" to id)
    }

    on("/group-chats/get-basic") { call ->
        val chat = needChat(call)
        val userId = call.need("userID")
        check(chat.isGroup && (userId in chat.users || chat.channelUsername != null), 403, "not_a_member")
        ok("chat" to groupJson(chat))
    }

    on("/group-chats/send") { call ->
        val (chat, senderId) = memberChat(call, "senderID")
        check(chat.isGroup, 400, "not_a_group_chat")
        check(!chat.isBlocked, 403, "chat_blocked")
        check(!chat.onlyAdminCanPost || chat.adminId == senderId, 403, "only_admin_can_post")
        store(chat, call, senderId)
        ok()
    }

    on("/group-chats/delete") { call ->
        val (chat, userId) = memberChat(call, "currentUserID", "userID")
        if (chat.adminId == userId) state.chats.remove(chat.id) else chat.users -= userId
        ok()
    }

    on("/group-chats/update-members") { call ->
        val (chat, userId) = memberChat(call, "currentUserID")
        val add = call.list("addUserIDs").filter { state.users[it] != null }
        val remove = call.list("removeUserIDs")
        val newAdmin = call.str("adminID")
        check(chat.adminId == userId || (add.isEmpty() && newAdmin.isEmpty() && remove == listOf(userId)), 403, "not_chat_admin")
        add.filter { it !in chat.users }.forEach { chat.users += it }
        chat.users -= remove.toSet()
        if (newAdmin.isNotEmpty()) {
            check(newAdmin in chat.users, 400, "admin_not_a_member")
            chat.adminId = newAdmin
        }
        ok("usersIDs" to arr(chat.users))
    }

    on("/group-chats/update-info") { call ->
        val chat = adminChat(call)
        call.str("name").takeIf { it.isNotEmpty() }?.let { chat.name = it }
        if (call.has("imageURL") || call.has("imageUrl")) chat.imageUrl = call.str("imageURL", "imageUrl")
        call.bool("commentsEnabled")?.let { chat.commentsEnabled = it }
        if (call.has("description")) chat.description = call.str("description")
        if (call.has("channelUsername")) {
            val link = call.str("channelUsername").lowercase()
            if (link.isNotEmpty()) {
                check(channelLink.matches(link), 400, "invalid_channel_username")
                check(linkOwner(link).let { it == null || it == chat }, 409, "channel_username_taken", "channel_username_taken")
            }
            chat.channelUsername = link.ifEmpty { null }
        }
        ok()
    }

    on("/group-chats/report") { call ->
        val chat = needChat(call)
        state.reports += Report("channel", call.need("currentUserID", "userID"), chat.id, call.str("reason").ifEmpty { null })
        ok("reported" to true)
    }

    on("/group-chats/message/view") { call ->
        val (chat, userId) = memberChat(call, "userID")
        val msg = chat.messages.firstOrNull { it.json.optString("id") == call.need("messageID") } ?: throw HttpError(404, "message_not_found")
        msg.viewers += userId
        ok("viewsCount" to msg.viewers.size)
    }

    on("/group-chats/channel-link/available") { call ->
        val link = call.str("channelUsername").lowercase()
        ok("channelUsername" to link, "available" to (channelLink.matches(link) && linkOwner(link) == null))
    }

    on("/group-chats/channel-link/open") { call ->
        val chat = linkOwner(call.need("channelUsername").lowercase()) ?: throw HttpError(404, "channel_not_found")
        val userId = call.need("currentUserID")
        state.needUser(userId)
        if (userId !in chat.users && !chat.isBlocked) chat.users += userId
        ok("chatID" to chat.id, "joined" to (userId in chat.users), "chat" to groupJson(chat))
    }

    on("/search/channels") { call ->
        val query = call.str("query").removePrefix("@").lowercase()
        val found = state.chats.values
            .filter { it.isGroup && it.channelUsername != null }
            .filter { query.isEmpty() || query in it.channelUsername.orEmpty() || query in it.name.lowercase() }
            .sortedByDescending { it.users.size }
        call.page(found, 30, "channels") {
            obj(
                "chatID" to it.id,
                "name" to it.name,
                "imageURL" to it.imageUrl.ifBlank { null },
                "adminID" to it.adminId,
                "channelUsername" to it.channelUsername,
                "usersCount" to it.users.size,
                "isBlocked" to it.isBlocked,
            )
        }
    }
}
