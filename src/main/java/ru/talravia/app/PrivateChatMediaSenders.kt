/*
 * Sends image, video, document, location and voice messages from a private chat, with helpers to
 * read a content Uri, guess its MIME type and delete a temporary capture. Each sender follows the
 * same order: read or locate the data, upload it with uploadChatMessageMedia to get a URL, send a
 * message carrying that URL with sendPrivateMediaMessage, then call finishPrivateMediaSend. A read
 * or upload failure only sets chatState text and stops. A refused send shows an alert. A
 * successful send reloads the newest page of the thread into messages, canLoadOlder and
 * lastOlderAnchor.
 */
package ru.talravia.app

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.PrivateChatMessage
import ru.talravia.core.network.PrivateChatSendException
import java.io.File

/** The bytes behind [uri], or null when it cannot be read. */
internal suspend fun readUriBytes(context: Context, uri: Uri): ByteArray? = withContext(Dispatchers.IO) {
    // An exception while opening or reading becomes null, and so does a provider that returns no
    // stream. The whole content is read into memory on the IO dispatcher.
    runCatching { context.contentResolver.openInputStream(uri)?.use { it.readBytes() } }.getOrNull()
}

/** The MIME type of [uri]: the resolver's, else the one of its file extension, else a binary type. */
internal fun inferContentTypeFromUri(context: Context, uri: Uri): String {
    // A non-blank type from the resolver wins and returns at once.
    context.contentResolver.getType(uri)?.takeIf { it.isNotBlank() }?.let { return it }
    // The extension comes from the Uri's string form and is lowercased: ".../clip.mp4" gives
    // "mp4". A Uri without an extension gives an empty string.
    val extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString()).orEmpty().lowercase()
    // The small table is used only when MimeTypeMap has no entry for the extension. Anything it
    // does not list, including an empty extension, becomes application/octet-stream.
    return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        ?: when (extension) {
            "jpg", "jpeg" -> "image/jpeg"
            "png" -> "image/png"
            "mp4" -> "video/mp4"
            "pdf" -> "application/pdf"
            else -> "application/octet-stream"
        }
}

/** Removes a temporary capture file; a failure to remove it is ignored. */
internal fun deleteUriSafely(context: Context, uri: Uri) {
    // A "file" Uri is deleted on disk. Any other Uri is deleted through the content resolver.
    // Exceptions are swallowed inside runCatching.
    runCatching {
        if (uri.scheme == "file") File(uri.path.orEmpty()).delete() else context.contentResolver.delete(uri, null, null)
    }
}

/**
 * Uploads [imageBytes] to the chat's storage and sends them as an image message to [peerUserId].
 */
internal suspend fun sendImageBytesMessage(
    chatsApi: BackendChatsApi,
    chatId: String,
    currentUserId: String,
    peerUserId: String,
    userApi: BackendUserApi,
    actionAlertContent: MutableState<TalraviaActionAlertContent?>,
    chatState: MutableState<String>,
    currentUsername: MutableState<String>,
    messages: MutableState<List<PrivateChatMessage>>,
    canLoadOlder: MutableState<Boolean>,
    lastOlderAnchor: MutableState<String?>,
    context: Context,
    peerHandle: MutableState<String>,
    peerAvatarUrl: MutableState<String?>,
    currentAvatarUrl: MutableState<String?>,
    imageBytes: ByteArray,
    contentTypeHint: String,
) {
    // The upload comes first because its URL is what the message carries. The return inside
    // getOrElse leaves the whole function, so no message is sent when the upload fails.
    val url = chatsApi.uploadChatMessageMedia(chatId, "image", imageBytes, contentTypeHint).getOrElse {
        chatState.value = "Не удалось загрузить изображение"
        return
    }
    // A blank username is sent as null.
    val result = chatsApi.sendPrivateMediaMessage(
        chatId = chatId,
        senderId = currentUserId,
        recipientId = peerUserId,
        type = "image",
        senderUsername = currentUsername.value.ifBlank { null },
        imageUrl = url,
    )
    // Both the refusal alert and the reload on success are handled here.
    finishPrivateMediaSend(result, chatsApi, chatId, currentUserId, actionAlertContent, chatState, messages, canLoadOlder, lastOlderAnchor)
}

/** Uploads the video behind [sourceUri] and sends it as a message of [type] (a video or a video circle) to [peerUserId]. */
internal suspend fun sendVideoMessage(
    context: Context,
    chatsApi: BackendChatsApi,
    chatId: String,
    currentUserId: String,
    peerUserId: String,
    userApi: BackendUserApi,
    actionAlertContent: MutableState<TalraviaActionAlertContent?>,
    chatState: MutableState<String>,
    currentUsername: MutableState<String>,
    messages: MutableState<List<PrivateChatMessage>>,
    canLoadOlder: MutableState<Boolean>,
    lastOlderAnchor: MutableState<String?>,
    peerHandle: MutableState<String>,
    peerAvatarUrl: MutableState<String?>,
    currentAvatarUrl: MutableState<String?>,
    sourceUri: Uri,
    replaceVideoFitJob: Boolean,
    type: String = "video",
) {
    // An empty read is treated the same as a failed read.
    val bytes = readUriBytes(context, sourceUri)
    if (bytes == null || bytes.isEmpty()) {
        chatState.value = "Не удалось прочитать видео"
        return
    }
    // The inferred type is kept only if it starts with "video/". Anything else is uploaded as
    // "video/mp4": a Uri typed "application/octet-stream", for example, uploads as "video/mp4".
    val prepared = PreparedChatVideoUpload(bytes, inferContentTypeFromUri(context, sourceUri).takeIf { it.startsWith("video/") } ?: "video/mp4")
    val url = chatsApi.uploadChatMessageMedia(chatId, "video", prepared.bytes, prepared.contentType).getOrElse {
        chatState.value = "Не удалось загрузить видео"
        return
    }
    // The message type is passed through from the caller and defaults to "video".
    val result = chatsApi.sendPrivateMediaMessage(
        chatId = chatId,
        senderId = currentUserId,
        recipientId = peerUserId,
        type = type,
        senderUsername = currentUsername.value.ifBlank { null },
        videoUrl = url,
    )
    finishPrivateMediaSend(result, chatsApi, chatId, currentUserId, actionAlertContent, chatState, messages, canLoadOlder, lastOlderAnchor)
}

/** Uploads the document behind [uri] and sends it with its name, type and size. */
internal suspend fun sendDocumentMessage(
    context: Context,
    chatsApi: BackendChatsApi,
    chatId: String,
    currentUserId: String,
    peerUserId: String,
    userApi: BackendUserApi,
    actionAlertContent: MutableState<TalraviaActionAlertContent?>,
    chatState: MutableState<String>,
    currentUsername: MutableState<String>,
    messages: MutableState<List<PrivateChatMessage>>,
    canLoadOlder: MutableState<Boolean>,
    lastOlderAnchor: MutableState<String?>,
    peerHandle: MutableState<String>,
    peerAvatarUrl: MutableState<String?>,
    currentAvatarUrl: MutableState<String?>,
    uri: Uri,
) {
    // An empty file is rejected before any upload, the same as an unreadable one.
    val bytes = readUriBytes(context, uri)
    if (bytes == null || bytes.isEmpty()) {
        chatState.value = "Не удалось прочитать документ"
        return
    }
    // This one inferred type is used both for the upload and as the message's documentMimeType.
    val contentType = inferContentTypeFromUri(context, uri)
    // The name is the DISPLAY_NAME of the first row. A query error, an empty cursor or a null
    // value falls back to the Uri's last path segment, then to "document".
    val name = runCatching {
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) cursor.getString(0) else null
        }
    }.getOrNull() ?: uri.lastPathSegment ?: "document"
    // On upload failure the function returns without sending a message.
    val url = chatsApi.uploadChatMessageMedia(chatId, "document", bytes, contentType).getOrElse {
        chatState.value = "Не удалось загрузить документ"
        return
    }
    // The size sent is the number of bytes actually read, so it matches what was uploaded.
    val result = chatsApi.sendPrivateMediaMessage(
        chatId = chatId,
        senderId = currentUserId,
        recipientId = peerUserId,
        type = "document",
        senderUsername = currentUsername.value.ifBlank { null },
        documentUrl = url,
        documentName = name,
        documentMimeType = contentType,
        documentSizeBytes = bytes.size.toLong(),
    )
    finishPrivateMediaSend(result, chatsApi, chatId, currentUserId, actionAlertContent, chatState, messages, canLoadOlder, lastOlderAnchor)
}

/**
 * Sends the device's last known location (GPS, else network) as a location message. Without the
 * location permission or a known fix it only sets the error text.
 */
@SuppressLint("MissingPermission")
internal suspend fun sendCurrentLocationMessage(
    context: Context,
    chatsApi: BackendChatsApi,
    chatId: String,
    currentUserId: String,
    peerUserId: String,
    userApi: BackendUserApi,
    actionAlertContent: MutableState<TalraviaActionAlertContent?>,
    chatState: MutableState<String>,
    currentUsername: MutableState<String>,
    messages: MutableState<List<PrivateChatMessage>>,
    canLoadOlder: MutableState<Boolean>,
    lastOlderAnchor: MutableState<String?>,
    peerHandle: MutableState<String>,
    peerAvatarUrl: MutableState<String?>,
    currentAvatarUrl: MutableState<String?>,
) {
    // Either the fine or the coarse location permission is enough.
    val granted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    if (!granted) {
        chatState.value = "Нет доступа к геопозиции"
        return
    }
    // Providers are tried in order, GPS then network, and the first non-null last known fix is
    // used. A provider that throws counts as having no fix. No fresh fix is requested, so a device
    // without a cached location gets the error text.
    val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
    val location = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
        .firstNotNullOfOrNull { provider -> runCatching { manager?.getLastKnownLocation(provider) }.getOrNull() }
    if (location == null) {
        chatState.value = "Не удалось определить геопозицию"
        return
    }
    // Coordinates are sent as strings made by Double.toString, and the place name is always null.
    val payload = ChatMessageLocationPayload(name = null, latitude = location.latitude.toString(), longitude = location.longitude.toString())
    val result = chatsApi.sendPrivateMediaMessage(
        chatId = chatId,
        senderId = currentUserId,
        recipientId = peerUserId,
        type = "location",
        senderUsername = currentUsername.value.ifBlank { null },
        locationName = payload.name,
        locationLatitude = payload.latitude,
        locationLongitude = payload.longitude,
    )
    // Location messages finish the same way as uploaded media.
    finishPrivateMediaSend(result, chatsApi, chatId, currentUserId, actionAlertContent, chatState, messages, canLoadOlder, lastOlderAnchor)
}

/** Uploads a finished voice recording and sends it with its length; the file is deleted after. */
internal suspend fun sendVoiceMessage(
    chatsApi: BackendChatsApi,
    chatId: String,
    currentUserId: String,
    peerUserId: String,
    actionAlertContent: MutableState<TalraviaActionAlertContent?>,
    chatState: MutableState<String>,
    currentUsername: MutableState<String>,
    messages: MutableState<List<PrivateChatMessage>>,
    canLoadOlder: MutableState<Boolean>,
    lastOlderAnchor: MutableState<String?>,
    file: File,
    durationSec: Double,
) {
    // The recording file is deleted in the same IO block whether the read succeeded or failed, so
    // a failed send cannot be retried from it.
    val bytes = withContext(Dispatchers.IO) { runCatching { file.readBytes() }.getOrNull().also { file.delete() } }
    if (bytes == null || bytes.isEmpty()) {
        chatState.value = "Не удалось записать голосовое сообщение"
        return
    }
    // The upload is always typed "audio/mp4", whatever the file holds.
    val url = chatsApi.uploadChatMessageMedia(chatId, "audio", bytes, "audio/mp4").getOrElse {
        chatState.value = "Не удалось загрузить голосовое сообщение"
        return
    }
    // The duration is sent as given by the caller. It is not measured from the bytes.
    val result = chatsApi.sendPrivateMediaMessage(
        chatId = chatId,
        senderId = currentUserId,
        recipientId = peerUserId,
        type = "voice",
        senderUsername = currentUsername.value.ifBlank { null },
        audioUrl = url,
        audioDurationSec = durationSec,
    )
    // The reload or the alert follows, as for the other senders.
    finishPrivateMediaSend(result, chatsApi, chatId, currentUserId, actionAlertContent, chatState, messages, canLoadOlder, lastOlderAnchor)
}

/** After a media send: a refusal shows the alert with its reason; a success reloads the newest page. */
private suspend fun finishPrivateMediaSend(
    result: Result<Boolean>,
    chatsApi: BackendChatsApi,
    chatId: String,
    currentUserId: String,
    actionAlertContent: MutableState<TalraviaActionAlertContent?>,
    chatState: MutableState<String>,
    messages: MutableState<List<PrivateChatMessage>>,
    canLoadOlder: MutableState<Boolean>,
    lastOlderAnchor: MutableState<String?>,
) {
    // When the error is a PrivateChatSendException, its reason picks the alert text. Any other
    // error supplies only its message as the fallback. The return skips the reload, so the thread
    // stays as it was.
    result.onFailure { error ->
        actionAlertContent.value = TalraviaActionAlertContent(
            title = "Сообщение не отправлено",
            message = userMessageForDirectMessageDeniedReason((error as? PrivateChatSendException)?.reason, fallback = error.message.orEmpty()),
        )
        return
    }
    // The reload runs only after a successful send.
    reloadLatestPrivateMessages(chatsApi, chatId, currentUserId, messages, canLoadOlder, lastOlderAnchor, chatState)
}

/** Replaces the thread with its newest page after a send. */
internal suspend fun reloadLatestPrivateMessages(
    chatsApi: BackendChatsApi,
    chatId: String,
    currentUserId: String,
    messages: MutableState<List<PrivateChatMessage>>,
    canLoadOlder: MutableState<Boolean>,
    lastOlderAnchor: MutableState<String?>,
    chatState: MutableState<String>,
) {
    // If the fetch fails, nothing is touched, not even chatState, so an earlier error text stays
    // visible.
    chatsApi.getPrivateMessages(chatId, currentUserId).onSuccess { latest ->
        messages.value = latest
        // A page of 40 or more marks older messages as loadable: 40 gives true, 39 gives false.
        canLoadOlder.value = latest.size >= 40
        // The first message's id becomes the anchor for loading older messages. An empty list
        // gives null.
        lastOlderAnchor.value = latest.firstOrNull()?.id
        // A successful reload clears any earlier error text.
        chatState.value = ""
    }
}
