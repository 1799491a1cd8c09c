/*
 * Wraps the backend's chat and media HTTP operations as suspend functions that each return a
 * Result. Every public method moves onto Dispatchers.IO with withContext and passes its arguments
 * to the matching request (a ...Body or ...Request extension, or a small class beside this one),
 * returning that Result unchanged. One OkHttpClient and one JSON
 * media type are built per instance and shared by all calls. parsePrivateChatSendException turns a
 * failed send response into a PrivateChatSendException that carries an optional reason, a message
 * that is never empty, and the HTTP code.
 */
package ru.talravia.core.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import ru.talravia.app.ParsedReplyPayload

/**
 * HTTP-клиент к backend для чатов и медиа.
 */
class BackendChatsApi(
    internal val endpoints: BackendEndpoints,
    enableLogs: Boolean,
) {

/**
 * Built once when the instance is constructed. enableLogs is only read here and is not stored, so
 * changing logging means creating a new BackendChatsApi.
 */
internal val client: OkHttpClient = NetworkFactory.createHttpClient(enableLogs)
/**
 * Parsed once rather than on every call, because toMediaType throws IllegalArgumentException on a
 * malformed string. A fixed literal keeps that failure out of request time.
 */
internal val jsonMediaType: MediaType = "application/json; charset=utf-8".toMediaType()

// Разбирает тело ошибки отправки: reason, затем message или error, иначе "HTTP <код>".
internal fun parsePrivateChatSendException(
    responseCode: Int,
    responseBody: String,
): PrivateChatSendException {
    // A blank body is replaced by "{}". A body that is not a JSON object, such as an HTML error
    // page or a JSON array, throws inside runCatching and falls back to an empty JSONObject. In
    // both cases the lookups below simply find no keys instead of throwing.
    val json = runCatching { JSONObject(responseBody.ifBlank { "{}" }) }.getOrElse { JSONObject() }
    // optString gives "" for a missing key, so a missing or whitespace-only reason becomes null
    // rather than an empty string. For example, {"reason":"  "} yields reason null.
    val reason = json.optString("reason").trim().ifEmpty { null }
    // Fallback chain: message first, then error, then the status code. For example,
    // {"error":"Forbidden"} with 403 gives "Forbidden", and {} with 500 gives "HTTP 500", so the
    // message is never empty.
    val message = json.optString("message").trim()
        .ifEmpty { json.optString("error").trim() }
        .ifEmpty { "HTTP $responseCode" }
    return PrivateChatSendException(reason, message, responseCode)
}

/**
 * Running on Dispatchers.IO keeps the blocking network work off the caller's thread, so this is
 * safe to call from the main dispatcher. Any failure reaches the caller inside the returned
 * Result.
 */
suspend fun getPrivateChats(userId: String): Result<List<PrivateChatPreview>> =
    withContext(Dispatchers.IO) {
        getPrivateChatsBody(userId)
    }

suspend fun getGroupChats(userId: String): Result<List<GroupChatPreview>> =
    withContext(Dispatchers.IO) {
        getGroupChatsBody(userId)
    }

/**
 * pageIndex defaults to 0 and limit to 30. Both are forwarded as given, with no clamping or
 * validation at this level.
 */
suspend fun searchPublicChannels(
    query: String,
    pageIndex: Int = 0,
    limit: Int = 30,
): Result<SearchChannelsPage> =
    withContext(Dispatchers.IO) {
        searchPublicChannelsBody(query, pageIndex, limit)
    }

suspend fun checkChannelLinkAvailability(
    channelUsername: String,
): Result<ChannelLinkAvailability> =
    withContext(Dispatchers.IO) {
        checkChannelLinkAvailabilityBody(channelUsername)
    }

/**
 * Takes the username together with currentUserId, whereas checkChannelLinkAvailability above takes
 * only the username.
 */
suspend fun openPublicChannelByUsername(
    channelUsername: String,
    currentUserId: String,
): Result<ChannelLinkOpenResult> =
    withContext(Dispatchers.IO) {
        openPublicChannelByUsernameBody(channelUsername, currentUserId)
    }

/**
 * limit defaults to 40, and both paging cursors default to null.
 */
suspend fun getPrivateMessages(
    chatId: String,
    userId: String,
    limit: Int = 40,
    beforeCreated: Long? = null,
    beforeMessageId: String? = null,
): Result<List<PrivateChatMessage>> =
    withContext(Dispatchers.IO) {
        // The signature lists beforeCreated before beforeMessageId, but this positional call
        // passes beforeMessageId first. Keep this order if either signature changes, because the
        // two arguments have different types and a swap would fail to compile.
        getPrivateMessagesBody(chatId, userId, limit, beforeMessageId, beforeCreated)
    }

/**
 * Group messages come back as PrivateChatMessage too, so both chat kinds share one message model.
 * Paging defaults and the swapped cursor order match getPrivateMessages.
 */
suspend fun getGroupMessages(
    chatId: String,
    userId: String,
    limit: Int = 40,
    beforeCreated: Long? = null,
    beforeMessageId: String? = null,
): Result<List<PrivateChatMessage>> =
    withContext(Dispatchers.IO) {
        getGroupMessagesBody(chatId, userId, limit, beforeMessageId, beforeCreated)
    }

suspend fun markChatRead(
    chatId: String,
    userId: String,
): Result<Boolean> =
    withContext(Dispatchers.IO) {
        markChatReadBody(chatId, userId)
    }

/**
 * requesterUserId is optional and defaults to null. It is forwarded separately from userId.
 */
suspend fun getChatReadState(
    chatId: String,
    userId: String,
    requesterUserId: String? = null,
): Result<ChatReadState> =
    withContext(Dispatchers.IO) {
        getChatReadStateRequest(chatId, userId, requesterUserId)
    }

suspend fun sendPrivateTextMessage(
    chatId: String,
    senderId: String,
    recipientId: String,
    text: String,
    senderUsername: String? = null,
    forwardedFromType: String? = null,
    forwardedFromId: String? = null,
    forwardedFromName: String? = null,
    forwardedFromVerified: Boolean? = null,
    replyTo: ParsedReplyPayload? = null,
): Result<Boolean> = withContext(Dispatchers.IO) {
    // Named arguments are used because most of these parameters are nullable Strings. A positional
    // call could swap them without any compile error.
    SendPrivateTextMessage(
        chatId = chatId,
        senderId = senderId,
        recipientId = recipientId,
        text = text,
        senderUsername = senderUsername,
        forwardedFromType = forwardedFromType,
        forwardedFromId = forwardedFromId,
        forwardedFromName = forwardedFromName,
        forwardedFromVerified = forwardedFromVerified,
        replyTo = replyTo,
        api = this@BackendChatsApi,
    ).send()
}

suspend fun sendPrivateMediaMessage(
    chatId: String,
    senderId: String,
    recipientId: String,
    type: String,
    text: String = "",
    senderUsername: String? = null,
    imageUrl: String? = null,
    videoUrl: String? = null,
    audioUrl: String? = null,
    audioDurationSec: Double? = null,
    mediaUrls: List<String> = emptyList(),
    documentUrl: String? = null,
    documentName: String? = null,
    documentMimeType: String? = null,
    documentSizeBytes: Long? = null,
    locationName: String? = null,
    locationLatitude: String? = null,
    locationLongitude: String? = null,
    eventId: String? = null,
    storyId: String? = null,
    postId: String? = null,
    forwardedFromType: String? = null,
    forwardedFromId: String? = null,
    forwardedFromName: String? = null,
    forwardedFromVerified: Boolean? = null,
): Result<Boolean> = withContext(Dispatchers.IO) {
    // The argument order here differs from the signature: the forwarded fields come before the
    // media fields, and locationName comes last. Only the names keep each value bound to the right
    // parameter, so do not convert this call to positional arguments.
    PrivateMediaMessageSender(
        chatId = chatId,
        senderId = senderId,
        recipientId = recipientId,
        type = type,
        text = text,
        senderUsername = senderUsername,
        forwardedFromType = forwardedFromType,
        forwardedFromId = forwardedFromId,
        forwardedFromName = forwardedFromName,
        forwardedFromVerified = forwardedFromVerified,
        imageUrl = imageUrl,
        videoUrl = videoUrl,
        audioUrl = audioUrl,
        audioDurationSec = audioDurationSec,
        mediaUrls = mediaUrls,
        documentUrl = documentUrl,
        documentName = documentName,
        documentMimeType = documentMimeType,
        documentSizeBytes = documentSizeBytes,
        locationLatitude = locationLatitude,
        locationLongitude = locationLongitude,
        locationName = locationName,
        eventId = eventId,
        storyId = storyId,
        postId = postId,
        api = this@BackendChatsApi,
    )(this)
}

suspend fun getGroupChatBasic(
    chatId: String,
    userId: String,
): Result<GroupChatBasic> =
    withContext(Dispatchers.IO) {
        getGroupChatBasicBody(chatId, userId)
    }

suspend fun sendGroupTextMessage(
    chatId: String,
    senderId: String,
    usersIds: List<String>,
    chatName: String,
    text: String,
    forwardedFromType: String? = null,
    forwardedFromId: String? = null,
    forwardedFromName: String? = null,
    forwardedFromVerified: Boolean? = null,
    replyTo: ParsedReplyPayload? = null,
): Result<Boolean> = withContext(Dispatchers.IO) {
    // text is passed before usersIds here, unlike in the signature. Named arguments keep that
    // safe.
    GroupTextMessageSender(
        chatId = chatId,
        senderId = senderId,
        text = text,
        usersIds = usersIds,
        chatName = chatName,
        forwardedFromType = forwardedFromType,
        forwardedFromId = forwardedFromId,
        forwardedFromName = forwardedFromName,
        forwardedFromVerified = forwardedFromVerified,
        replyTo = replyTo,
        api = this@BackendChatsApi,
    )(this)
}

suspend fun sendGroupMediaMessage(
    chatId: String,
    senderId: String,
    usersIds: List<String>,
    chatName: String,
    type: String,
    text: String = "",
    imageUrl: String? = null,
    videoUrl: String? = null,
    audioUrl: String? = null,
    audioDurationSec: Double? = null,
    mediaUrls: List<String> = emptyList(),
    documentUrl: String? = null,
    documentName: String? = null,
    documentMimeType: String? = null,
    documentSizeBytes: Long? = null,
    locationName: String? = null,
    locationLatitude: String? = null,
    locationLongitude: String? = null,
    eventId: String? = null,
    storyId: String? = null,
    postId: String? = null,
    forwardedFromType: String? = null,
    forwardedFromId: String? = null,
    forwardedFromName: String? = null,
    forwardedFromVerified: Boolean? = null,
): Result<Boolean> = withContext(Dispatchers.IO) {
    // Same named-argument mapping as the private media send, plus usersIds and chatName for the
    // group.
    sendGroupMediaMessageBody(
        chatId = chatId,
        senderId = senderId,
        type = type,
        usersIds = usersIds,
        chatName = chatName,
        text = text,
        forwardedFromType = forwardedFromType,
        forwardedFromId = forwardedFromId,
        forwardedFromName = forwardedFromName,
        forwardedFromVerified = forwardedFromVerified,
        imageUrl = imageUrl,
        videoUrl = videoUrl,
        audioUrl = audioUrl,
        audioDurationSec = audioDurationSec,
        mediaUrls = mediaUrls,
        documentUrl = documentUrl,
        documentName = documentName,
        documentMimeType = documentMimeType,
        documentSizeBytes = documentSizeBytes,
        locationLatitude = locationLatitude,
        locationLongitude = locationLongitude,
        locationName = locationName,
        eventId = eventId,
        storyId = storyId,
        postId = postId,
    )
}

    /**
     * The request behind sendGroupMediaMessage, which passes its arguments here by name.
     */
    private suspend fun sendGroupMediaMessageBody(
        chatId: String,
        senderId: String,
        type: String,
        usersIds: List<String>,
        chatName: String?,
        text: String?,
        forwardedFromType: String?,
        forwardedFromId: String?,
        forwardedFromName: String?,
        forwardedFromVerified: Boolean?,
        imageUrl: String?,
        videoUrl: String?,
        audioUrl: String?,
        audioDurationSec: Double?,
        mediaUrls: List<String>,
        documentUrl: String?,
        documentName: String?,
        documentMimeType: String?,
        documentSizeBytes: Long?,
        locationLatitude: String?,
        locationLongitude: String?,
        locationName: String?,
        eventId: String?,
        storyId: String?,
        postId: String?
    ): Result<Boolean> = withContext(Dispatchers.IO) {
        // The require checks below also fail inside runCatching, so bad input is returned as a
        // failure rather than thrown to the caller.
        runCatching {
            val normalizedChatId = chatId.trim()
            val normalizedSenderId = senderId.trim()
            val normalizedType = type.trim()
            // IDs are trimmed, blanks dropped and duplicates removed, so a list of only blank IDs
            // fails the check below.
            val normalizedUsersIds = usersIds.map(String::trim).filter(String::isNotEmpty).distinct()
            require(normalizedChatId.isNotEmpty()) { "Chat ID is empty" }
            require(normalizedSenderId.isNotEmpty()) { "Sender ID is empty" }
            require(normalizedType.isNotEmpty()) { "Message type is empty" }
            require(normalizedUsersIds.isNotEmpty()) { "Users IDs are empty" }

            // One timestamp feeds the message ID, "created" and "updated", so all three always
            // agree.
            val timestamp = System.currentTimeMillis()
            val messageId = buildMessageId(timestamp)
            val payload = JSONObject()
                .put("chatID", normalizedChatId)
                .put("chatName", chatName?.trim().orEmpty())
                .put("messageID", messageId)
                .put("senderID", normalizedSenderId)
                .put("usersIDs", JSONArray(normalizedUsersIds))
                .put("type", normalizedType)
                .put("text", text)
                .put("created", timestamp)
                .put("updated", timestamp)

            // Forwarding info is only sent when both type and ID are present
            val normalizedForwardedFromType = forwardedFromType?.trim()?.lowercase().orEmpty()
            val normalizedForwardedFromId = forwardedFromId?.trim().orEmpty()
            if (normalizedForwardedFromType.isNotEmpty() && normalizedForwardedFromId.isNotEmpty()) {
                payload.put("forwardedFromType", normalizedForwardedFromType)
                payload.put("forwardedFromID", normalizedForwardedFromId)
                forwardedFromName?.trim()?.takeIf(String::isNotEmpty)?.let { payload.put("forwardedFromName", it) }
                forwardedFromVerified?.let { payload.put("forwardedFromVerified", it) }
            }

            imageUrl?.trim()?.takeIf(String::isNotEmpty)?.let { payload.put("imageURL", it) }
            videoUrl?.trim()?.takeIf(String::isNotEmpty)?.let { payload.put("videoURL", it) }
            audioUrl?.trim()?.takeIf(String::isNotEmpty)?.let { payload.put("audioURL", it) }
            // A zero or negative duration is left out entirely.
            audioDurationSec?.takeIf { it > 0.0 }?.let { payload.put("audioDuration", it) }
            // "mediaURLs" is omitted when no non-blank URL remains after trimming and
            // deduplication.
            mediaUrls
                .map(String::trim)
                .filter(String::isNotEmpty)
                .distinct()
                .takeIf(List<String>::isNotEmpty)
                ?.let { payload.put("mediaURLs", JSONArray(it)) }
            documentUrl?.trim()?.takeIf(String::isNotEmpty)?.let { payload.put("documentURL", it) }
            documentName?.trim()?.takeIf(String::isNotEmpty)?.let { payload.put("documentName", it) }
            documentMimeType?.trim()?.takeIf(String::isNotEmpty)?.let { payload.put("documentMimeType", it) }
            // Unlike the duration, zero is kept here and only negative sizes are dropped.
            documentSizeBytes?.takeIf { it >= 0L }?.let { payload.put("documentSizeBytes", it) }

            val normalizedLatitude = normalizeLocationCoordinate(locationLatitude)
            val normalizedLongitude = normalizeLocationCoordinate(locationLongitude)
            // Location is sent only when both coordinates survive normalization; otherwise the
            // name is ignored too.
            if (!normalizedLatitude.isNullOrEmpty() && !normalizedLongitude.isNullOrEmpty()) {
                val locationPayload = JSONObject()
                    .put("latitude", normalizedLatitude)
                    .put("longitude", normalizedLongitude)
                locationName?.trim()?.takeIf(String::isNotEmpty)?.let { locationPayload.put("name", it) }
                payload.put("location", locationPayload)
            }

            eventId?.trim()?.takeIf(String::isNotEmpty)?.let { payload.put("eventID", it) }
            storyId?.trim()?.takeIf(String::isNotEmpty)?.let { payload.put("storyID", it) }
            postId?.trim()?.takeIf(String::isNotEmpty)?.let { payload.put("postID", it) }

            val request = Request.Builder()
                .url("${endpoints.apiBaseUrl}/group-chats/send")
                .post(payload.toString().toRequestBody(jsonMediaType))
                .addHeader("Content-Type", "application/json")
                .build()

            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw IllegalStateException("HTTP ${response.code}")
                val body = response.body?.string().orEmpty().ifBlank { "{}" }
                // Only an explicit "ok": true in the response counts as success. A blank body
                // becomes "{}" and yields false. A body that is not a JSON object throws, which
                // ends up as a failure.
                JSONObject(body).optBoolean("ok", false)
            }
        }
    }

suspend fun setChatArchived(
    chatId: String,
    userId: String,
    isArchived: Boolean,
): Result<Boolean> = withContext(Dispatchers.IO) {
    setChatArchivedRequest(chatId, userId, isArchived)
}

suspend fun setChatMuted(
    chatId: String,
    userId: String,
    isMuted: Boolean,
): Result<Boolean> = withContext(Dispatchers.IO) {
    setChatMutedRequest(chatId, userId, isMuted)
}

suspend fun deletePrivateChat(
    chatId: String,
    userId: String,
): Result<Boolean> =
    withContext(Dispatchers.IO) {
        deletePrivateChatRequest(chatId, userId)
    }

/**
 * Chat-list swipe actions for the viewer. Unlike the calls above they throw on failure, because
 * their caller runs them inside runCatching.
 */
suspend fun archivePrivateChat(viewerUserId: String, chatId: String) {
    setChatArchived(chatId, viewerUserId, true).getOrThrow()
}

suspend fun unarchivePrivateChat(viewerUserId: String, chatId: String) {
    setChatArchived(chatId, viewerUserId, false).getOrThrow()
}

/**
 * The viewer's pinned, muted and archived flags for the chat, read back from the private chat
 * list, else from the group list (with a blank peer). Null when neither list holds the chat.
 */
suspend fun getViewerPrivateChatPreference(viewerUserId: String, chatId: String): PrivateChatPreview? =
    getPrivateChats(viewerUserId).getOrThrow().firstOrNull { it.chatId == chatId.trim() }
        ?: getGroupChats(viewerUserId).getOrThrow().firstOrNull { it.chatId == chatId.trim() }
            ?.let { PrivateChatPreview(it.chatId, "", it.timestampMs, it.unreadCount, it.archived, it.muted, it.pinned, it.lastMessage) }

suspend fun setViewerNotificationMute(viewerUserId: String, houseId: String, muted: Boolean) {
    setChatMuted(houseId, viewerUserId, muted).getOrThrow()
}

/**
 * Deletes the private or group chat for the viewer only; the server's "ok" flag is returned.
 */
suspend fun removeViewerChatArtifacts(viewerUserId: String, chatId: String): Boolean =
    deletePrivateChat(chatId, viewerUserId).getOrThrow()

/**
 * Takes currentUserId, while deletePrivateChat takes userId. Each is forwarded as it stands.
 */
suspend fun deleteGroupChat(
    chatId: String,
    currentUserId: String,
): Result<Boolean> = withContext(Dispatchers.IO) {
    deleteGroupChatBody(chatId, currentUserId)
}

/**
 * Both lists default to empty and adminId defaults to null, so a call with only the two ids still
 * sends an update request.
 */
suspend fun updateGroupChatMembers(
    chatId: String,
    currentUserId: String,
    addUserIds: List<String> = emptyList(),
    removeUserIds: List<String> = emptyList(),
    adminId: String? = null,
): Result<GroupChatMembersUpdateResult> = withContext(Dispatchers.IO) {
    updateGroupChatMembersBody(chatId, currentUserId, addUserIds, removeUserIds, adminId)
}

suspend fun createGroupChat(
    chatId: String,
    currentUserId: String,
    name: String,
    usersIds: List<String>,
    chatType: String,
    channelUsername: String? = null,
): Result<GroupChatCreateResult> = withContext(Dispatchers.IO) {
    // This is a positional call whose order differs from the signature: chatType is passed before
    // usersIds, and channelUsername is passed last. A swap of the String parameters chatId,
    // currentUserId, name and chatType would still compile, so check the order when editing.
    createGroupChatBody(chatId, currentUserId, name, chatType, usersIds, channelUsername)
}

/**
 * The whole image is held in memory as a ByteArray, and contentType is forwarded unchanged.
 */
suspend fun uploadGroupChatImage(
    chatId: String,
    imageBytes: ByteArray,
    contentType: String,
): Result<String> = withContext(Dispatchers.IO) {
    uploadGroupChatImageBody(chatId, imageBytes, contentType)
}

/**
 * Like uploadGroupChatImage, it takes the payload as a ByteArray, and it also forwards kind with
 * it.
 */
suspend fun uploadChatMessageMedia(
    chatId: String,
    kind: String,
    payloadBytes: ByteArray,
    contentType: String,
): Result<String> =
    withContext(Dispatchers.IO) {
        uploadChatMessageMediaBody(chatId, kind, payloadBytes, contentType)
    }

suspend fun setGroupChatImage(
    chatId: String,
    currentUserId: String,
    imageUrl: String,
): Result<Boolean> =
    withContext(Dispatchers.IO) {
        setGroupChatImageRequest(chatId, currentUserId, imageUrl)
    }

suspend fun setChannelCommentsEnabled(
    chatId: String,
    currentUserId: String,
    commentsEnabled: Boolean,
): Result<Boolean> = withContext(Dispatchers.IO) {
    SetChannelCommentsEnabled(chatId, currentUserId, commentsEnabled, this@BackendChatsApi).update()
}

suspend fun setChannelUsername(
    chatId: String,
    currentUserId: String,
    channelUsername: String,
): Result<GroupChatInfoUpdateResult> = withContext(Dispatchers.IO) {
    setChannelUsernameRequest(chatId, currentUserId, channelUsername)
}

suspend fun setChannelDescription(
    chatId: String,
    currentUserId: String,
    description: String,
): Result<GroupChatInfoUpdateResult> = withContext(Dispatchers.IO) {
    SetChannelDescription(chatId, currentUserId, description, this@BackendChatsApi).update()
}

suspend fun reportChannel(
    chatId: String,
    currentUserId: String,
    reason: String? = null,
): Result<Boolean> = withContext(Dispatchers.IO) {
    reportChannelBody(chatId, currentUserId, reason)
}

/**
 * This is the only operation in the class that returns Result<Int> rather than a Boolean or a
 * model.
 */
suspend fun markGroupChannelMessageViewed(
    chatId: String,
    messageId: String,
    userId: String,
): Result<Int> = withContext(Dispatchers.IO) {
    markGroupChannelMessageViewedBody(chatId, messageId, userId)
}

suspend fun getTypingState(
    chatId: String,
): Result<Map<String, ChatTypingState>> =
    withContext(Dispatchers.IO) {
        getTypingStateBody(chatId)
    }

suspend fun setTypingState(
    chatId: String,
    userId: String,
    isTyping: Boolean,
): Result<Boolean> =
    withContext(Dispatchers.IO) {
        setTypingStateBody(chatId, userId, isTyping)
    }

/**
 * forEveryone defaults to false and usersIds to empty. Both are forwarded as given.
 */
suspend fun deleteMessage(
    chatId: String,
    messageId: String,
    userId: String,
    forEveryone: Boolean = false,
    usersIds: List<String> = emptyList(),
): Result<Boolean> =
    withContext(Dispatchers.IO) {
        deleteMessageRequest(chatId, messageId, userId, forEveryone, usersIds)
    }

suspend fun editMessage(
    chatId: String,
    messageId: String,
    userId: String,
    text: String,
    replyTo: ParsedReplyPayload? = null,
): Result<Boolean> =
    withContext(Dispatchers.IO) {
        editMessageRequest(chatId, messageId, userId, text, replyTo)
    }

suspend fun setMessageReaction(
    chatId: String,
    messageId: String,
    userId: String,
    emoji: String,
): Result<Boolean> =
    withContext(Dispatchers.IO) {
        setMessageReactionBody(chatId, messageId, userId, emoji)
    }

/**
 * Takes no emoji, unlike setMessageReaction, because it clears the reaction for this user and
 * message.
 */
suspend fun clearMessageReaction(
    chatId: String,
    messageId: String,
    userId: String,
): Result<Boolean> = withContext(Dispatchers.IO) {
    clearMessageReactionBody(chatId, messageId, userId)
}

/**
 * Internal, for the upload helpers, and it runs on Dispatchers.IO like the public calls. It
 * returns a ChatStorageSignedUpload for the given path and contentType.
 */
internal suspend fun signStorageUpload(
    path: String,
    contentType: String,
): Result<ChatStorageSignedUpload> = withContext(Dispatchers.IO) {
    signStorageUploadBody(path, contentType)
}
}
