package ru.talravia.app

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.GroupChatBasic
import ru.talravia.core.network.PrivateChatMessage
import ru.talravia.core.network.PublicUserSummary
import java.io.File

/**
 * The attachment choices of a chat: media, a camera photo (a long press records a video), the
 * current location, a document.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun ChatAttachmentsSheetContentIOS(
    onPickMedia: () -> Unit,
    onTakePhoto: () -> Unit,
    onSendLocation: () -> Unit,
    onPickDocument: () -> Unit,
    onRecordVideo: () -> Unit,
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        listOf("Фото или видео" to onPickMedia, "Камера" to onTakePhoto, "Геопозиция" to onSendLocation, "Документ" to onPickDocument)
            .forEach { (label, action) ->
                Text(label, modifier = Modifier.fillMaxWidth().combinedClickable(onClick = action, onLongClick = onRecordVideo.takeIf { action == onTakePhoto }).padding(horizontal = 16.dp, vertical = 12.dp))
            }
    }
}

/**
 * Uploads [bytes] as an image and sends it to the group's [recipientUserIds]. True when the server
 * accepted it; a failure is told through [onError].
 */
internal suspend fun sendGroupImageWithUpload(
    chatsApi: BackendChatsApi,
    chatId: String,
    currentUserId: String,
    recipientUserIds: List<String>,
    chatName: String,
    bytes: ByteArray,
    mimeType: String,
    onError: (String) -> Unit,
): Boolean {
    val url = chatsApi.uploadChatMessageMedia(chatId, "image", bytes, mimeType).getOrElse {
        onError("Не удалось загрузить изображение")
        return false
    }
    return chatsApi.sendGroupMediaMessage(chatId = chatId, senderId = currentUserId, usersIds = recipientUserIds, chatName = chatName, type = "image", imageUrl = url)
        .onFailure { onError("Не удалось отправить изображение") }
        .getOrDefault(false)
}

/** Uploads the video behind [uri] and sends it to the group. True when the server accepted it. */
internal suspend fun sendGroupVideoWithUpload(
    chatsApi: BackendChatsApi,
    chatId: String,
    currentUserId: String,
    usersIds: List<String>,
    chatName: String,
    context: Context,
    uri: Uri,
    replaceVideoFitJob: Boolean,
    onError: (String) -> Unit,
): Boolean {
    val bytes = readUriBytes(context, uri)
    if (bytes == null || bytes.isEmpty()) {
        onError("Не удалось прочитать видео")
        return false
    }
    val contentType = inferContentTypeFromUri(context, uri).takeIf { it.startsWith("video/") } ?: "video/mp4"
    val url = chatsApi.uploadChatMessageMedia(chatId, "video", bytes, contentType).getOrElse {
        onError("Не удалось загрузить видео")
        return false
    }
    return chatsApi.sendGroupMediaMessage(chatId = chatId, senderId = currentUserId, usersIds = usersIds, chatName = chatName, type = "video", videoUrl = url)
        .onFailure { onError("Не удалось отправить видео") }
        .getOrDefault(false)
}

/** Uploads the document behind [uri] and sends it with its name, type and size. */
internal suspend fun sendGroupDocumentWithUpload(
    chatsApi: BackendChatsApi,
    chatId: String,
    currentUserId: String,
    usersIds: List<String>,
    chatName: String,
    context: Context,
    uri: Uri,
    onError: (String) -> Unit,
): Boolean {
    val bytes = readUriBytes(context, uri)
    if (bytes == null || bytes.isEmpty()) {
        onError("Не удалось прочитать документ")
        return false
    }
    val contentType = inferContentTypeFromUri(context, uri)
    val name = runCatching {
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) cursor.getString(0) else null
        }
    }.getOrNull() ?: uri.lastPathSegment ?: "document"
    val url = chatsApi.uploadChatMessageMedia(chatId, "document", bytes, contentType).getOrElse {
        onError("Не удалось загрузить документ")
        return false
    }
    return chatsApi.sendGroupMediaMessage(
        chatId = chatId,
        senderId = currentUserId,
        usersIds = usersIds,
        chatName = chatName,
        type = "document",
        documentUrl = url,
        documentName = name,
        documentMimeType = contentType,
        documentSizeBytes = bytes.size.toLong(),
    ).onFailure { onError("Не удалось отправить документ") }.getOrDefault(false)
}

/** Reloads the group's info and newest messages; a failed load sets the error text. */
internal suspend fun loadLatestMessages(
    chatsApi: BackendChatsApi,
    chatId: String,
    currentUserId: String,
    messages: MutableState<List<PrivateChatMessage>>,
    chatState: MutableState<String>,
    errorContext: Context,
    chatInfo: MutableState<GroupChatBasic?>,
    senderHandles: MutableState<Map<String, String>>,
    participantsById: MutableState<Map<String, PublicUserSummary>>,
) {
    chatsApi.getGroupChatBasic(chatId, currentUserId).onSuccess { chatInfo.value = it }
    chatsApi.getGroupMessages(chatId, currentUserId)
        .onSuccess { messages.value = it }
        .onFailure { chatState.value = "Не удалось загрузить сообщения" }
}

/** Scrolls the thread to its newest message (animated); [force] is passed by every sender. */
internal suspend fun scrollGroupChatToBottom(
    messages: MutableState<List<PrivateChatMessage>>,
    listState: LazyListState,
    force: Boolean,
) {
    scrollPrivateChatToBottom(listState, messages, animated = true)
}

/**
 * Takes a photo for the chat into a cache file, asking for the camera first when it is not granted
 * (the photo is taken once it is). Nothing starts while a send or a voice recording runs.
 */
internal fun openCameraPhoto(
    context: Context,
    isSending: MutableState<Boolean>,
    isVoiceRecording: MutableState<Boolean>,
    pendingCameraPhotoCaptureUri: MutableState<Uri?>,
    chatCameraPhotoLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    pendingCameraPhotoAfterPermission: MutableState<Boolean>,
    pendingCameraVideoAfterPermission: MutableState<Boolean>,
    cameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
) {
    if (isSending.value || isVoiceRecording.value) return
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
        pendingCameraPhotoAfterPermission.value = true
        pendingCameraVideoAfterPermission.value = false
        cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
        return
    }
    val uri = newGroupChatCaptureUri(context, "jpg")
    pendingCameraPhotoCaptureUri.value = uri
    chatCameraPhotoLauncher.launch(uri)
}

/**
 * Records a video for the chat into a cache file, asking for the camera first when it is not
 * granted (the recording starts once it is). Nothing starts while a send or a voice recording runs.
 */
internal fun openCameraVideo(
    context: Context,
    isSending: MutableState<Boolean>,
    isVoiceRecording: MutableState<Boolean>,
    pendingCameraCaptureUri: MutableState<Uri?>,
    chatCameraVideoLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    pendingCameraPhotoAfterPermission: MutableState<Boolean>,
    pendingCameraVideoAfterPermission: MutableState<Boolean>,
    cameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
) {
    if (isSending.value || isVoiceRecording.value) return
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
        pendingCameraPhotoAfterPermission.value = false
        pendingCameraVideoAfterPermission.value = true
        cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
        return
    }
    val uri = newGroupChatCaptureUri(context, "mp4")
    pendingCameraCaptureUri.value = uri
    chatCameraVideoLauncher.launch(uri)
}

/** A new cache file for a camera capture, shared with the camera app through the FileProvider. */
private fun newGroupChatCaptureUri(context: Context, extension: String): Uri {
    val dir = File(context.cacheDir, "chat_captures").apply { mkdirs() }
    return FileProvider.getUriForFile(context, "${context.packageName}.chatcapture", File(dir, "chat_camera_${System.currentTimeMillis()}.$extension"))
}

/**
 * Sends the device's last known location (GPS, else network) to the group, asking for the location
 * permission first when it is not granted (the location is sent once it is).
 */
@SuppressLint("MissingPermission")
internal fun sendCurrentLocationFromAttachment(
    context: Context,
    coroutineScope: CoroutineScope,
    chatInfo: MutableState<GroupChatBasic?>,
    currentUserId: String,
    chatsApi: BackendChatsApi,
    chatId: String,
    messages: MutableState<List<PrivateChatMessage>>,
    chatState: MutableState<String>,
    senderHandles: MutableState<Map<String, String>>,
    participantsById: MutableState<Map<String, PublicUserSummary>>,
    listState: LazyListState,
    isSending: MutableState<Boolean>,
    isVoiceRecording: MutableState<Boolean>,
    pendingLocationSendAfterPermission: MutableState<Boolean>,
    locationPermissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
) {
    val basic = chatInfo.value ?: return
    if (isSending.value || isVoiceRecording.value) return
    val granted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    if (!granted) {
        pendingLocationSendAfterPermission.value = true
        locationPermissionLauncher.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
        return
    }
    val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
    val location = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
        .firstNotNullOfOrNull { provider -> runCatching { manager?.getLastKnownLocation(provider) }.getOrNull() }
    if (location == null) {
        toast(context, "Не удалось определить геопозицию")
        return
    }
    isSending.value = true
    coroutineScope.launch {
        try {
            val sent = chatsApi.sendGroupMediaMessage(
                chatId = chatId,
                senderId = currentUserId,
                usersIds = basic.usersIds,
                chatName = basic.name,
                type = "location",
                locationLatitude = location.latitude.toString(),
                locationLongitude = location.longitude.toString(),
            ).getOrDefault(false)
            if (!sent) {
                toast(context, "Не удалось отправить геопозицию")
                return@launch
            }
            loadLatestMessages(chatsApi, chatId, currentUserId, messages, chatState, context, chatInfo, senderHandles, participantsById)
            scrollGroupChatToBottom(messages, listState, force = true)
        } finally {
            isSending.value = false
        }
    }
}
