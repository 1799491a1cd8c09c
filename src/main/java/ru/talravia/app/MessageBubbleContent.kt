/*
 * Renders the inner content of one private chat bubble by switching on the message type string and
 * picking a matching layout. Voice, video circle, video, location, post, story, event, contact and
 * poll messages are handed to separate bubble composables, while image and document bubbles are
 * drawn inline here. Tapping an image or a video with a usable URL sets the shared showImageViewer
 * or showVideoViewer flag to true, so whatever observes those states can open a viewer. The story
 * branch only reads storyDetails and didAttemptStoryLoad, which are filled elsewhere. A null or
 * unknown type, an image without a URL and a location without a payload all fall back to the plain
 * text bubble built from formatPrivateMessageBody.
 */
package ru.talravia.app

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.PersonOutline
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material.icons.outlined.ViewAgenda
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import ru.talravia.core.network.PrivateChatMessage
import ru.talravia.core.network.StoryDetails

/**
 * Bubble content of a private chat message; the layout is chosen by the message type.
 */
internal class PrivateChatMessageBubbleContent(
    private val type: String?,
    private val message: PrivateChatMessage,
    private val resolvedAudioUrl: String?,
    private val isMine: Boolean,
    private val time: String,
    private val statusMark: String,
    private val outgoingBlue: Color,
    private val incomingBubble: Color,
    private val conversationKey: String?,
    private val resolvedVideoUrl: String?,
    private val resolvedImageUrl: String?,
    private val onLongPress: () -> Unit,
    private val showVideoViewer: MutableState<Boolean>,
    private val showImageViewer: MutableState<Boolean>,
    private val onMentionTap: ((String) -> Unit)?,
    private val resolvedLocation: ChatMessageLocationPayload?,
    private val context: Context,
    private val resolvedPostId: String,
    private val onOpenPost: ((String) -> Unit)?,
    private val resolvedStoryId: String,
    private val onOpenStory: ((String) -> Unit)?,
    private val resolvedEventId: String,
    private val onOpenEvent: ((String) -> Unit)?,
    private val resolvedDocumentUrl: String?,
    private val storyDetails: MutableState<StoryDetails?>,
    private val didAttemptStoryLoad: MutableState<Boolean>,
    private val resolvedDocumentName: String,
    private val resolvedDocumentSizeLabel: String?
) {
    /**
     * Called as a composable, so every remember call below is tied to this call site and to the
     * branch taken; a change of type switches branch and drops the remembered handlers of the old
     * one.
     */
    @Composable
    operator fun invoke() {
        // Matching is exact and case-sensitive, so a null type or a value such as "Image" lands in
        // the else branch and shows as text.
        when (type) {
            "audio", "voice" -> {
                // Both "audio" and "voice" share this layout; the fill colour comes from
                // ownership, and the duration comes straight from the message.
                PrivateChatVoiceBubbleIOS(
                    message.id,
                    resolvedAudioUrl,
                    message.audioDurationSec,
                    isMine,
                    time,
                    statusMark,
                    if (isMine) outgoingBlue else incomingBubble
                )
            }
            "videocircle" -> {
                // The video circle gets the conversation key, the message id, the video URL and
                // the preview image URL, plus only the long-press callback.
                PrivateChatVideoCircleBubbleIOS(
                    conversationKey,
                    message.id,
                    resolvedVideoUrl,
                    resolvedImageUrl,
                    isMine,
                    time,
                    statusMark,
                    onLongPress
                )
            }
            "video" -> {
                val previewUrl = resolvedImageUrl
                val mine = isMine
                val mark = statusMark
                // The lambda is kept across recompositions until the video URL or the state holder
                // changes. A null or blank URL turns the tap into a no-op, so the viewer flag is
                // raised only when there is something to play.
                val onOpenVideo: () -> Unit = remember(resolvedVideoUrl, showVideoViewer) {
                    {
                        if (!resolvedVideoUrl.isNullOrBlank()) {
                            showVideoViewer.value = true
                        }
                    }
                }
                // Only the preview image URL reaches this bubble; the video URL is used solely to
                // decide whether a tap raises the viewer flag.
                PrivateChatVideoBubbleIOS(
                    previewUrl,
                    mine,
                    time,
                    mark,
                    onOpenVideo,
                    onLongPress
                )
            }
            "image", "photo" -> {
                // takeUnless turns both null and blank into null, so one null check covers them;
                // for example, a URL of "  " becomes null and the message is shown as text.
                val imageUrl =
                    resolvedImageUrl.takeUnless { it.isNullOrBlank() }
                // With a usable URL the image is drawn inline. On a 180dp-wide screen the width is
                // min(140dp, 126dp) = 126dp; on a 400dp screen it stays 140dp.
                if (imageUrl != null) {
                    // At most 140dp wide, or 70% of the screen width if that is smaller
                    val imageWidth =
                        minOf(140.dp, LocalConfiguration.current.screenWidthDp.dp * 0.7f)
                    // Keyed only on the state holder, because the tap just sets the flag and reads
                    // no URL.
                    val onOpenImage: () -> Unit = remember(showImageViewer) {
                        { showImageViewer.value = true }
                    }
                    val mark = statusMark
                    // The box has a fixed 200dp height, and the image below is cropped to fill it,
                    // so pictures of any aspect ratio end up the same height with rounded 16dp
                    // corners.
                    Box(
                        modifier = Modifier
                            .width(imageWidth)
                            .height(200.dp)
                            .clip(RoundedCornerShape(16.dp))
                            .then(chatMessageBubbleGestureModifier(onOpenImage, onLongPress))
                    ) {
                        // The image is loaded asynchronously by Coil from the URL, and Crop fills
                        // the box by scaling and cutting the overflow instead of letting it
                        // letterbox.
                        AsyncImage(
                            model = imageUrl,
                            contentDescription = "Изображение",
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop
                        )
                        // The time badge sits in the bottom-right corner on a translucent black
                        // pill, so the white text stays readable over light pictures.
                        Box(
                            modifier = Modifier
                                .align(Alignment.BottomEnd)
                                .padding(8.dp)
                                .clip(RoundedCornerShape(12.dp))
                                .background(Color.Black.copy(alpha = 0.34f))
                                .padding(horizontal = 8.dp, vertical = 2.dp)
                        ) {
                            // Time and status mark are joined with no separator, so any spacing
                            // has to come from the strings themselves.
                            Text(
                                text = time + mark,
                                color = Color.White,
                                fontSize = 12.sp
                            )
                        }
                    }
                } else {
                    // Fallback for an image or photo message with no usable URL: its body is
                    // rendered as a normal text bubble, with mention taps still supported.
                    PrivateChatTextBubbleIOS(
                        formatPrivateMessageBody(message),
                        isMine,
                        time,
                        statusMark,
                        if (isMine) outgoingBlue else incomingBubble,
                        onMentionTap
                    )
                }
            }
            "location" -> {
                // The location is drawn as a card only when a payload was resolved; otherwise the
                // message falls back to its text body.
                if (resolvedLocation != null) {
                    val bubbleFill = if (isMine) outgoingBlue else incomingBubble
                    // Rebuilt when the context or the payload changes. openChatLocationExternally
                    // reports success as a Boolean, and only a false result shows the "could not
                    // open the map" toast, using duration 0, which is Toast.LENGTH_SHORT.
                    val onOpenLocation: () -> Unit = remember(context, resolvedLocation) {
                        {
                            if (!openChatLocationExternally(context, resolvedLocation)) {
                                Toast.makeText(
                                    context,
                                    "Не удалось открыть карту",
                                    0
                                ).show()
                            }
                        }
                    }
                    // The location bubble gets its own open handler and the shared long-press
                    // handler, with the same ownership-based fill as the other cards.
                    PrivateChatLocationBubbleIOS(
                        resolvedLocation,
                        isMine,
                        time,
                        statusMark,
                        bubbleFill,
                        onOpenLocation,
                        onLongPress
                    )
                } else {
                    // Fallback for a location message without a resolved payload.
                    PrivateChatTextBubbleIOS(
                        formatPrivateMessageBody(message),
                        isMine,
                        time,
                        statusMark,
                        if (isMine) outgoingBlue else incomingBubble,
                        onMentionTap
                    )
                }
            }
            "post" -> {
                // The subtitle shows the raw post id when there is one, and a prompt to open the
                // publication otherwise. Only the empty string counts as missing here, so an id
                // made of spaces is shown as is.
                val postSubtitle =
                    if (resolvedPostId.isNotEmpty()) resolvedPostId else "Открыть публикацию"
                val bubbleFill = if (isMine) outgoingBlue else incomingBubble
                val imageVector = Icons.Outlined.ViewAgenda
                // The keys include onOpenPost, so a new callback from the caller replaces the
                // cached handler. The tap navigates only when both an id and a callback exist;
                // otherwise it shows a "post unavailable" toast.
                val onOpen: () -> Unit = remember(resolvedPostId, onOpenPost, context) {
                    {
                        if (resolvedPostId.isNotEmpty() && onOpenPost != null) {
                            onOpenPost.invoke(resolvedPostId)
                        } else {
                            Toast.makeText(context, "Пост недоступен", 0).show()
                        }
                    }
                }
                PrivateChatRichAttachmentBubbleIOS(
                    "Пост",
                    postSubtitle,
                    isMine,
                    time,
                    statusMark,
                    bubbleFill,
                    imageVector,
                    onOpen,
                    onLongPress
                )
            }
            "story" -> {
                // Reading .value during composition subscribes this bubble to both states, so it
                // recomposes when the story details arrive or when the load attempt is marked
                // done.
                val details = storyDetails.value
                val didAttemptLoad = didAttemptStoryLoad.value
                val storyId = resolvedStoryId
                // Same rule as posts: an empty story id or a missing onOpenStory shows a "story
                // unavailable" toast instead of navigating.
                val onOpen: () -> Unit = remember(resolvedStoryId, onOpenStory, context) {
                    {
                        if (resolvedStoryId.isNotEmpty() && onOpenStory != null) {
                            onOpenStory.invoke(resolvedStoryId)
                        } else {
                            Toast.makeText(context, "История недоступна", 0).show()
                        }
                    }
                }
                PrivateChatStoryBubbleIOS(
                    storyId,
                    details,
                    didAttemptLoad,
                    isMine,
                    time,
                    statusMark,
                    onOpen,
                    onLongPress
                )
            }
            "event" -> {
                // Events mirror posts: the id is the subtitle when present, and the tap needs both
                // a non-empty id and onOpenEvent, otherwise it toasts that the event is
                // unavailable.
                val eventSubtitle =
                    if (resolvedEventId.isNotEmpty()) resolvedEventId else "Открыть событие"
                val bubbleFill = if (isMine) outgoingBlue else incomingBubble
                val imageVector = Icons.Outlined.Schedule
                val onOpen: () -> Unit = remember(resolvedEventId, onOpenEvent, context) {
                    {
                        if (resolvedEventId.isNotEmpty() && onOpenEvent != null) {
                            onOpenEvent.invoke(resolvedEventId)
                        } else {
                            Toast.makeText(context, "Событие недоступно", 0).show()
                        }
                    }
                }
                PrivateChatRichAttachmentBubbleIOS(
                    "Событие",
                    eventSubtitle,
                    isMine,
                    time,
                    statusMark,
                    bubbleFill,
                    imageVector,
                    onOpen,
                    onLongPress
                )
            }
            "contact" -> {
                // The contact is opened through the first mention found in the formatted body, and
                // the whole body is used as the card subtitle. Inside this branch, both local
                // names refer to these String values rather than to the functions.
                val extractFirstMentionFromText =
                    extractFirstMentionFromText(formatPrivateMessageBody(message))
                val formatPrivateMessageBody =
                    formatPrivateMessageBody(message)
                val bubbleFill = if (isMine) outgoingBlue else incomingBubble
                val imageVector = Icons.Outlined.PersonOutline
                // The handler is rebuilt when the extracted mention changes, so a tap always uses
                // the mention taken from the current body.
                val onOpen: () -> Unit = remember(extractFirstMentionFromText, onMentionTap, context) {
                    {
                        // A null or blank mention, or no mention callback, leads to a "contact
                        // unavailable" toast.
                        if (!extractFirstMentionFromText.isNullOrBlank() && onMentionTap != null) {
                            onMentionTap.invoke(extractFirstMentionFromText)
                        } else {
                            Toast.makeText(context, "Контакт недоступен", 0).show()
                        }
                    }
                }
                PrivateChatRichAttachmentBubbleIOS(
                    "Контакт",
                    formatPrivateMessageBody,
                    isMine,
                    time,
                    statusMark,
                    bubbleFill,
                    imageVector,
                    onOpen,
                    onLongPress
                )
            }
            "poll" -> {
                // Poll messages show their formatted body on a card, but their tap handler only
                // ever shows the "poll not available yet" toast, so it is keyed on the context
                // alone.
                val pollText =
                    formatPrivateMessageBody(message)
                val bubbleFill = if (isMine) outgoingBlue else incomingBubble
                val imageVector = Icons.Outlined.Info
                val onOpen: () -> Unit = remember(context) {
                    {
                        Toast.makeText(context, "Опрос пока недоступен", 0).show()
                    }
                }
                PrivateChatRichAttachmentBubbleIOS(
                    "Опрос",
                    pollText,
                    isMine,
                    time,
                    statusMark,
                    bubbleFill,
                    imageVector,
                    onOpen,
                    onLongPress
                )
            }
            "document" -> {
                // A blank URL is normalised to null, and this local value shadows the property, so
                // the handler below and its remember key both see the normalised value.
                val resolvedDocumentUrl =
                    resolvedDocumentUrl.takeUnless { it.isNullOrBlank() }
                // On the sender's own bubble, text is white with secondary text at 86% alpha;
                // incoming bubbles use the theme-adaptive primary and secondary colours.
                val textPrimary = if (isMine) Color.White else TalraviaAdaptiveColors.primaryText()
                val textSecondary =
                    if (isMine) Color.White.copy(alpha = 0.86f) else TalraviaAdaptiveColors.secondaryText()
                // message is a key so the handler picks up the current documentMimeType. The two
                // toasts tell apart a missing file ("file unavailable") from a file that no app
                // could open ("could not open the document").
                val onOpenDocument: () -> Unit = remember(resolvedDocumentUrl, context, message) {
                    {
                        if (!resolvedDocumentUrl.isNullOrBlank()) {
                            // The MIME type may be null and is passed untrimmed; the Boolean
                            // result decides whether the failure toast is shown.
                            if (!openDocumentExternally(
                                    context,
                                    resolvedDocumentUrl,
                                    message.documentMimeType
                                )
                            ) {
                                Toast.makeText(
                                    context,
                                    "Не удалось открыть документ",
                                    0
                                ).show()
                            }
                        } else {
                            Toast.makeText(
                                context,
                                "Файл недоступен",
                                0
                            ).show()
                        }
                    }
                }
                // The bubble takes 74% of the available width. RoundedCornerShape takes corners in
                // the order top-start, top-end, bottom-end, bottom-start, so the sender's own
                // bubbles get a tighter 8dp bottom-end corner and incoming ones a tighter 8dp
                // bottom-start corner. Padding comes after the gesture modifier, so taps on the
                // padding area also count.
                val bubbleModifier =
                    Modifier
                        .fillMaxWidth(0.74f)
                        .clip(
                            RoundedCornerShape(
                                18.dp,
                                18.dp,
                                if (isMine) 8.dp else 18.dp,
                                if (isMine) 18.dp else 8.dp
                            )
                        )
                        .background(if (isMine) outgoingBlue else incomingBubble)
                        .then(chatMessageBubbleGestureModifier(onOpenDocument, onLongPress))
                        .padding(12.dp, 10.dp)
                Box(modifier = bubbleModifier) {
                    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        // An icon and a name column side by side, vertically centred, with an 8dp
                        // gap.
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Icon(
                                Icons.Outlined.Description,
                                contentDescription = "Документ",
                                tint = textPrimary
                            )
                            // weight(1f) lets the name column take the width left after the icon,
                            // so long names wrap or get an ellipsis instead of pushing the row
                            // past the bubble.
                            Column(modifier = Modifier.weight(1f)) {
                                // The document name is capped at two lines and ends with an
                                // ellipsis when longer.
                                Text(
                                    text = resolvedDocumentName,
                                    color = textPrimary,
                                    fontSize = 16.sp,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 2
                                )
                                // MIME type and size label, skipping the missing ones
                                val details = listOfNotNull(
                                    message.documentMimeType?.trim()?.takeIf { it.isNotEmpty() },
                                    resolvedDocumentSizeLabel
                                ).joinToString(" \u2022 ")
                                // For example, "application/pdf" with a size label of "1.2 MB"
                                // gives "application/pdf • 1.2 MB". A MIME type of "  " is trimmed
                                // to empty and dropped, and when both parts are missing the string
                                // is empty and the line is skipped.
                                if (details.isNotBlank()) {
                                    Text(
                                        text = details,
                                        color = textSecondary,
                                        fontSize = 12.sp,
                                        overflow = TextOverflow.Ellipsis,
                                        maxLines = 1
                                    )
                                }
                            }
                        }
                        // The time and status mark line is aligned to the end edge of the column,
                        // below the file details.
                        Text(
                            text = time + statusMark,
                            modifier = Modifier.align(Alignment.End),
                            color = textSecondary,
                            fontSize = 11.sp,
                            textAlign = TextAlign.End
                        )
                    }
                }
            }
            else -> {
                // Default for a null type and for any type not listed above: the formatted body as
                // a text bubble, with mention taps passed through.
                PrivateChatTextBubbleIOS(
                    formatPrivateMessageBody(message),
                    isMine,
                    time,
                    statusMark,
                    if (isMine) outgoingBlue else incomingBubble,
                    onMentionTap
                )
            }
        }
    }
}
