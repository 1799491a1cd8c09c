/*
 * Draws one chat message row and the full-screen image and video viewers it can open. Row state is
 * remembered per message id, so it resets when the row is reused for another message. This covers
 * the viewer flags, the loaded story details and whether a story load was tried.
 * PrivateChatMessageBubbleContent draws the body from the resolved URLs and the location payload,
 * while the row adds the avatar, forwarded label, reply quote, reaction chips and action buttons
 * around it. The bubble receives showImageViewer and showVideoViewer. Their values drive the
 * dialogs at the end, and each dialog clears its flag when it closes.
 */
package ru.talravia.app

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Reply
import androidx.compose.material.icons.automirrored.outlined.Forward
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import ru.talravia.core.network.BackendStoriesApi
import ru.talravia.core.network.PrivateChatMessage
import ru.talravia.core.network.StoryDetails

/**
 * One message row of a chat thread, laid out on the sender's side: the sender's avatar beside other
 * people's messages, the forwarded-from label (opens its source), the quote of the message it
 * replies to, the bubble chosen by the message type, the reaction chips, and the reply and forward
 * buttons. A tap or a long press opens the message menu; a double tap reacts with a heart where
 * [onReact] is given. A tapped photo or video opens the full-screen viewer.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun PrivateChatMessageRowIOS(
    conversationKey: String,
    message: PrivateChatMessage,
    isMine: Boolean,
    storiesApi: BackendStoriesApi,
    senderAvatarUrl: String?,
    reactions: Map<String, String>,
    currentUserId: String,
    canReply: Boolean,
    onReact: ((String) -> Unit)?,
    onLongPress: () -> Unit,
    onEdit: (() -> Unit)?,
    onOpenProfile: (String) -> Unit,
    onOpenGroupChat: (ForwardSourceMeta) -> Unit,
    onOpenPostComments: (String) -> Unit,
    onOpenStory: (String) -> Unit,
    onOpenMap: (String) -> Unit,
    onForwardMessage: (PrivateChatMessage) -> Unit,
) {
    // The context is passed on to the bubble content.
    val context = LocalContext.current
    // The viewer flags are keyed by message id, so an open viewer does not carry over when the row
    // shows a different message.
    val showImageViewer = remember(message.id) { mutableStateOf(false) }
    val showVideoViewer = remember(message.id) { mutableStateOf(false) }
    // storyDetails stays null until the story request succeeds.
    val storyDetails = remember(message.id) { mutableStateOf<StoryDetails?>(null) }
    // didAttemptStoryLoad lets the bubble tell an unfinished load from a finished one.
    val didAttemptStoryLoad = remember(message.id) { mutableStateOf(false) }
    // Only a story message with a non-blank storyId loads its story. The effect is keyed by
    // storyId, so it runs again if the id changes.
    if (message.type == "story" && !message.storyId.isNullOrBlank()) {
        LaunchedEffect(message.storyId) {
            storiesApi.getStory(message.storyId, currentUserId).onSuccess { storyDetails.value = it }
            // This is set after the request whether it succeeded or failed, and storyDetails stays
            // null on failure.
            didAttemptStoryLoad.value = true
        }
    }
    // A location is built only when both coordinates are non-blank. The name may be null.
    val location = if (!message.locationLatitude.isNullOrBlank() && !message.locationLongitude.isNullOrBlank()) {
        ChatMessageLocationPayload(message.locationName, message.locationLatitude, message.locationLongitude)
    } else null
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = if (isMine) Arrangement.End else Arrangement.Start,
        verticalAlignment = Alignment.Bottom,
    ) {
        // The avatar appears only beside other people's messages that have an avatar URL. Nothing
        // takes its place otherwise.
        if (!isMine && senderAvatarUrl != null) {
            AsyncImage(model = senderAvatarUrl, contentDescription = null, modifier = Modifier.padding(end = 6.dp).size(32.dp).clip(CircleShape))
        }
        // A tap and a long press both call onLongPress. A double tap is wired only when onReact
        // exists, and then it reacts with "❤️".
        Column(
            modifier = Modifier
                .widthIn(max = 300.dp)
                .combinedClickable(onClick = onLongPress, onLongClick = onLongPress, onDoubleClick = onReact?.let { react -> { react("❤️") } }),
            horizontalAlignment = if (isMine) Alignment.End else Alignment.Start,
        ) {
            // The label appears only when the forwarded-from name is not blank.
            message.forwardedFromName?.takeIf { it.isNotBlank() }?.let {
                Text(
                    "Переслано от $it",
                    fontSize = 12.sp,
                    color = Color(0xFF1E88E5),
                    modifier = Modifier.clickable {
                        // The meta is built the same way as in resolveForwardSourceMeta, with a
                        // blank type defaulting to "user". It goes to onOpenGroupChat whatever its
                        // type.
                        onOpenGroupChat(ForwardSourceMeta(message.forwardedFromType.orEmpty().ifEmpty { "user" }, message.forwardedFromId.orEmpty(), it, message.forwardedFromVerified))
                    },
                )
            }
            // The quote is drawn only when the message replies to another.
            message.replyTo?.let { ChatReplyQuote(it) }
            // The time is "HH:mm" in the device locale, prefixed with "изменено " for edited
            // messages. The video URL falls back to the first of mediaUrls. A blank document name
            // shows as "Документ". The builder returns a composable lambda that is invoked here.
            PrivateChatMessageBubbleContent(
                type = message.type,
                message = message,
                resolvedAudioUrl = message.audioUrl,
                isMine = isMine,
                time = (if (message.isEdited) "изменено " else "") + SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(message.createdAtMs)),
                statusMark = "",
                outgoingBlue = Color(0xFF0A84FF),
                incomingBubble = Color(0xFFE9E9EB),
                conversationKey = conversationKey,
                resolvedVideoUrl = message.videoUrl ?: message.mediaUrls.firstOrNull(),
                resolvedImageUrl = message.imageUrl,
                onLongPress = onLongPress,
                showVideoViewer = showVideoViewer,
                showImageViewer = showImageViewer,
                onMentionTap = onOpenProfile,
                resolvedLocation = location,
                context = context,
                resolvedPostId = message.postId.orEmpty(),
                onOpenPost = onOpenPostComments,
                resolvedStoryId = message.storyId.orEmpty(),
                onOpenStory = onOpenStory,
                resolvedEventId = message.eventId.orEmpty(),
                onOpenEvent = onOpenMap,
                resolvedDocumentUrl = message.documentUrl,
                storyDetails = storyDetails,
                didAttemptStoryLoad = didAttemptStoryLoad,
                resolvedDocumentName = message.documentName?.takeIf { it.isNotBlank() } ?: "Документ",
                resolvedDocumentSizeLabel = chatDocumentSizeLabel(message.documentSizeBytes),
            ).invoke()
            // Reactions are grouped by emoji value and counted: values "❤️", "❤️", "👍" give "❤️ 2"
            // and "👍 1". A chip can be clicked only when onReact is given, and a click passes that
            // chip's emoji.
            if (reactions.isNotEmpty()) {
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    reactions.values.groupingBy { it }.eachCount().forEach { (emoji, count) ->
                        Text("$emoji $count", fontSize = 14.sp, modifier = Modifier.clickable(enabled = onReact != null) { onReact?.invoke(emoji) })
                    }
                }
            }
        }
        // The reply button needs both canReply and onEdit, and its click calls onEdit.
        if (canReply && onEdit != null) {
            IconButton(onClick = onEdit, modifier = Modifier.size(32.dp)) {
                Icon(Icons.AutoMirrored.Outlined.Reply, contentDescription = "Ответить на сообщение")
            }
        }
        // The forward button is shown on every row, including the user's own messages.
        IconButton(onClick = { onForwardMessage(message) }, modifier = Modifier.size(32.dp)) {
            Icon(Icons.AutoMirrored.Outlined.Forward, contentDescription = "Переслать сообщение")
        }
    }
    // A tapped photo opens full screen, as in the private chat: save it, or forward it.
    if (showImageViewer.value) {
        // isSaving is remembered inside this branch, so it starts false each time the viewer
        // opens.
        val isSaving = remember(message.id) { mutableStateOf(false) }
        Dialog(onDismissRequest = { showImageViewer.value = false }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            // Forward closes the viewer before handing the message to onForwardMessage.
            ChatImageViewer(message, isSaving, onDismiss = { showImageViewer.value = false }, onForward = {
                showImageViewer.value = false
                onForwardMessage(message)
            })
        }
    }
    // A tapped video plays full screen, as in the private chat: save it, or forward it.
    if (showVideoViewer.value) {
        // The video viewer gets its own saving flag, which also starts false each time it opens.
        val isSaving = remember(message.id) { mutableStateOf(false) }
        Dialog(onDismissRequest = { showVideoViewer.value = false }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            // Dismissing or forwarding from the video viewer clears its flag in the same way as
            // the image viewer.
            ChatVideoViewer(message, isSaving, onDismiss = { showVideoViewer.value = false }, onForward = {
                showVideoViewer.value = false
                onForwardMessage(message)
            })
        }
    }
}
