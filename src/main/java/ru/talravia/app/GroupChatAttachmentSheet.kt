/*
 * Builds the attachment bottom sheet for a group chat by wiring four actions into
 * ChatAttachmentsSheetContentIOS: pick media, take a camera photo, send the current location and
 * pick a document. The class holds all screen state and activity-result launchers those actions
 * need, so the call site only invokes it inside the sheet's column. Each action hides the sheet,
 * then either starts a launcher directly or hands off to openCameraPhoto or
 * sendCurrentLocationFromAttachment. Those helpers receive the shared MutableState holders, so
 * they read and write the screen's live state.
 */
package ru.talravia.app

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.GroupChatBasic
import ru.talravia.core.network.PrivateChatMessage
import ru.talravia.core.network.PublicUserSummary

internal class GroupChatAttachmentSheet(
    private val showAttachmentSheet: MutableState<Boolean>,
    private val chatMediaPickerLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val isSending: MutableState<Boolean>,
    private val isVoiceRecording: MutableState<Boolean>,
    private val context: Context,
    private val pendingCameraPhotoCaptureUri: MutableState<Uri?>,
    private val chatCameraPhotoLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    private val pendingCameraPhotoAfterPermission: MutableState<Boolean>,
    private val pendingCameraVideoAfterPermission: MutableState<Boolean>,
    private val cameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val chatInfo: MutableState<GroupChatBasic?>,
    private val currentUserId: String,
    private val coroutineScope: CoroutineScope,
    private val chatsApi: BackendChatsApi,
    private val chatId: String,
    private val messages: MutableState<List<PrivateChatMessage>>,
    private val chatState: MutableState<String>,
    private val senderHandles: MutableState<Map<String, String>>,
    private val participantsById: MutableState<Map<String, PublicUserSummary>>,
    private val listState: LazyListState,
    private val pendingLocationSendAfterPermission: MutableState<Boolean>,
    private val locationPermissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    private val chatDocumentPickerLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val chatCameraVideoLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
) {
  // Content of the attachment bottom sheet; every action closes the sheet first.
  @Composable
  operator fun invoke(it: ColumnScope) {
        // The five lambdas are passed by position, so their order (media, camera, location,
        // document, video) must match the parameter order of ChatAttachmentsSheetContentIOS.
        ru.talravia.app.ChatAttachmentsSheetContentIOS(
          {
            showAttachmentSheet.value = false
            // The wildcard MIME type lets the picker offer files of any type, and the chosen Uri
            // comes back through this launcher's result callback.
            chatMediaPickerLauncher.launch("*/*")
          },
          {
            showAttachmentSheet.value = false
            // Delegates camera capture and passes the photo launcher, the camera permission
            // launcher and both pending photo and video flags, so this class itself never decides
            // which launcher to start.
            openCameraPhoto(
              context = context,
              isSending = isSending,
              isVoiceRecording = isVoiceRecording,
              pendingCameraPhotoCaptureUri = pendingCameraPhotoCaptureUri,
              chatCameraPhotoLauncher = chatCameraPhotoLauncher,
              pendingCameraPhotoAfterPermission = pendingCameraPhotoAfterPermission,
              pendingCameraVideoAfterPermission = pendingCameraVideoAfterPermission,
              cameraPermissionLauncher = cameraPermissionLauncher
            )
          },
          {
            showAttachmentSheet.value = false
            // This single call receives both the permission path (the launcher and its pending
            // flag) and the full message-list state, including messages, chatState, senderHandles,
            // participantsById and listState.
            sendCurrentLocationFromAttachment(
              context = context,
              coroutineScope = coroutineScope,
              chatInfo = chatInfo,
              currentUserId = currentUserId,
              chatsApi = chatsApi,
              chatId = chatId,
              messages = messages,
              chatState = chatState,
              senderHandles = senderHandles,
              participantsById = participantsById,
              listState = listState,
              isSending = isSending,
              isVoiceRecording = isVoiceRecording,
              pendingLocationSendAfterPermission = pendingLocationSendAfterPermission,
              locationPermissionLauncher = locationPermissionLauncher
            )
          },
          {
            showAttachmentSheet.value = false
            // Uses the same any-type filter as the media action; the two differ only in which
            // launcher, and so which result handler, receives the Uri.
            chatDocumentPickerLauncher.launch("*/*")
          },
          {
            showAttachmentSheet.value = false
            openCameraVideo(context, isSending, isVoiceRecording, pendingCameraPhotoCaptureUri, chatCameraVideoLauncher, pendingCameraPhotoAfterPermission, pendingCameraVideoAfterPermission, cameraPermissionLauncher)
          }
        )
  }
}
