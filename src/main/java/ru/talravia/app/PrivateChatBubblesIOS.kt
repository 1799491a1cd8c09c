/*
 * Draws each kind of private-chat message bubble in Compose, and adds helpers that format a
 * bubble's text and size labels and hand locations and documents to outside apps through VIEW
 * intents. The bubbles share bubbleShape and the two color helpers, so sent and received bubbles
 * differ only in the tail corner, text color and fill passed in. Tap and long press go through
 * chatMessageBubbleGestureModifier. The voice and video-circle bubbles build an ExoPlayer on the
 * first tap and keep it in remembered state. A DisposableEffect keyed by that player adds a
 * listener that feeds playback back into the same states, and the states are keyed by message id
 * so a new message starts clean.
 */
package ru.talravia.app

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.TextureView
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.outlined.AutoStories
import androidx.compose.material.icons.outlined.LocationOn
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withLink
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer
import coil.compose.AsyncImage
import kotlinx.coroutines.delay
import ru.talravia.core.network.ChatLastMessage
import ru.talravia.core.network.PrivateChatMessage
import ru.talravia.core.network.StoryDetails

/** An @username inside a message text. */
private val MESSAGE_MENTION_REGEX = Regex("(?<![A-Za-z0-9_])@([A-Za-z0-9_.]*[A-Za-z0-9_])")

/** A document's size as its bubble shows it (КБ rounded up, МБ with one decimal); null when unknown. */
internal fun chatDocumentSizeLabel(bytes: Long?): String? = bytes?.takeIf { it > 0 }?.let {
    // The megabyte branch uses one decimal, for example 1,572,864 bytes gives 1.5 МБ. Smaller
    // sizes round up to whole kilobytes, so 1500 bytes gives (1500 + 1023) / 1024 = 2 КБ. Zero or
    // negative sizes become null through takeIf. format uses the default locale, so the decimal
    // mark may be a comma.
    if (it >= 1024 * 1024) "%.1f МБ".format(it / (1024.0 * 1024.0)) else "${(it + 1023) / 1024} КБ"
}

/** The text a bubble shows: the message text, else the name of its kind (photo, voice, ...). */
internal fun formatPrivateMessageBody(message: PrivateChatMessage): String =
    message.text.ifBlank { chatListSubtitle(ChatLastMessage(message.id, message.type, "", message.senderId, message.createdAtMs)) }

/** The username of the first @mention in [text], without the @; null when there is none. */
internal fun extractFirstMentionFromText(text: String): String? =
    MESSAGE_MENTION_REGEX.find(text)?.groupValues?.get(1)

/** Tap opens the bubble's content, a long press opens the message menu. */
@OptIn(ExperimentalFoundationApi::class)
internal fun chatMessageBubbleGestureModifier(onTap: () -> Unit, onLongPress: () -> Unit): Modifier =
    Modifier.combinedClickable(onClick = onTap, onLongClick = onLongPress)

/** Opens a shared location in a maps app; false when no app can show it. */
internal fun openChatLocationExternally(context: Context, location: ChatMessageLocationPayload): Boolean {
    // A name that is not blank is URL-encoded and wrapped in parentheses after the query
    // coordinates. A null or blank name adds nothing, so only the coordinates are sent.
    val label = location.name?.takeIf { it.isNotBlank() }?.let { "(${Uri.encode(it)})" }.orEmpty()
    // The geo URI repeats the coordinates in q so that maps apps can drop a pin there with the
    // optional label.
    val uri = Uri.parse("geo:${location.latitude},${location.longitude}?q=${location.latitude},${location.longitude}$label")
    return startViewIntent(context, Intent(Intent.ACTION_VIEW, uri))
}

/** Opens a shared document in an app that reads [mimeType]; false when none can. */
internal fun openDocumentExternally(context: Context, url: String, mimeType: String?): Boolean {
    val intent = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), mimeType?.trim()?.takeIf { it.isNotEmpty() } ?: "*/*")
    // The read-URI grant lets the chosen viewer open the URI it is given.
    return startViewIntent(context, intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
}

/**
 * NEW_TASK is added because the context passed in need not be an Activity. Only
 * ActivityNotFoundException becomes false; any other exception from startActivity reaches the
 * caller.
 */
private fun startViewIntent(context: Context, intent: Intent): Boolean = try {
    context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    true
} catch (_: ActivityNotFoundException) {
    false
}

/** The rounded bubble shape, its tail corner on the sender's side. */
private fun bubbleShape(isMine: Boolean) = RoundedCornerShape(18.dp, 18.dp, if (isMine) 8.dp else 18.dp, if (isMine) 18.dp else 8.dp)

/**
 * Sent bubbles always use white text; received ones take the adaptive primary text color.
 */
@Composable
private fun bubbleTextColor(isMine: Boolean): Color = if (isMine) Color.White else TalraviaAdaptiveColors.primaryText()

/**
 * Secondary text, such as time and subtitles, is white at 86% alpha on sent bubbles and the
 * adaptive secondary color on received ones.
 */
@Composable
private fun bubbleSecondaryColor(isMine: Boolean): Color =
    if (isMine) Color.White.copy(alpha = 0.86f) else TalraviaAdaptiveColors.secondaryText()

/** A text bubble; every @mention in it is a link that [onMentionTap] opens. */
@Composable
internal fun PrivateChatTextBubbleIOS(
    text: String,
    isMine: Boolean,
    time: String,
    statusMark: String,
    bubbleFill: Color,
    onMentionTap: ((String) -> Unit)?,
) {
    val textColor = bubbleTextColor(isMine)
    // The annotated string is rebuilt only when the text or the callback instance changes. A new
    // lambda passed on each recomposition therefore rebuilds it each time.
    val annotated = remember(text, onMentionTap) {
        buildAnnotatedString {
            // last is the index just after the previous match, so the plain text between matches
            // is copied once.
            var last = 0
            MESSAGE_MENTION_REGEX.findAll(text).forEach { match ->
                append(text.substring(last, match.range.first))
                // Without a callback, mentions are appended as plain unstyled text.
                if (onMentionTap != null) {
                    val username = match.groupValues[1]
                    // The link tag is "mention:" plus the username. The tap hands the callback the
                    // username without the @.
                    withLink(LinkAnnotation.Clickable("mention:$username") { onMentionTap(username) }) {
                        // SemiBold covers only the mention, and pop ends it before the text that
                        // follows.
                        pushStyle(SpanStyle(fontWeight = FontWeight.SemiBold))
                        append(match.value)
                        pop()
                    }
                } else {
                    append(match.value)
                }
                // range.last is inclusive, hence + 1. For "hi @ann!" the match spans 3..6, so last
                // becomes 7 and the "!" is added by the tail append.
                last = match.range.last + 1
            }
            // This adds the tail after the last match, or the whole text when nothing matched.
            append(text.substring(last))
        }
    }
    // clip comes before background so the fill takes the rounded shape. Padding comes after, so it
    // sits inside the fill.
    Column(
        modifier = Modifier
            .widthIn(max = 300.dp)
            .clip(bubbleShape(isMine))
            .background(bubbleFill)
            .padding(horizontal = 12.dp, vertical = 8.dp),
    ) {
        Text(annotated, color = textColor, fontSize = 16.sp)
        // The time and status mark are joined with no separator and set at the bottom right.
        Text(time + statusMark, color = bubbleSecondaryColor(isMine), fontSize = 11.sp, modifier = Modifier.align(Alignment.End))
    }
}

/** A titled card for a shared post, event, contact or poll: an icon, a title and a subtitle. */
@Composable
internal fun PrivateChatRichAttachmentBubbleIOS(
    title: String,
    subtitle: String,
    isMine: Boolean,
    time: String,
    statusMark: String,
    bubbleFill: Color,
    icon: ImageVector,
    onOpen: () -> Unit,
    onLongPress: () -> Unit,
) {
    // The gesture modifier sits after clip, so the press effect follows the rounded shape. It sits
    // before padding, so the whole card, padding included, responds to touch.
    Column(
        modifier = Modifier
            .widthIn(max = 280.dp)
            .clip(bubbleShape(isMine))
            .background(bubbleFill)
            .then(chatMessageBubbleGestureModifier(onOpen, onLongPress))
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(icon, contentDescription = null, tint = bubbleTextColor(isMine))
            Column {
                Text(title, color = bubbleTextColor(isMine), fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                // The subtitle is cut to two lines with an ellipsis; the title is not limited.
                Text(subtitle, color = bubbleSecondaryColor(isMine), fontSize = 13.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
            }
        }
        Text(time + statusMark, color = bubbleSecondaryColor(isMine), fontSize = 11.sp, modifier = Modifier.align(Alignment.End))
    }
}

/** A shared location: its name (or coordinates); a tap opens it in a maps app. */
@Composable
internal fun PrivateChatLocationBubbleIOS(
    location: ChatMessageLocationPayload,
    isMine: Boolean,
    time: String,
    statusMark: String,
    bubbleFill: Color,
    onOpen: () -> Unit,
    onLongPress: () -> Unit,
) {
    // Arguments are positional: title, subtitle, side, time, mark, fill, icon, then the two
    // gestures. The subtitle falls back to "lat, lng" when the name is null or blank.
    PrivateChatRichAttachmentBubbleIOS(
        "Геопозиция",
        location.name?.takeIf { it.isNotBlank() } ?: "${location.latitude}, ${location.longitude}",
        isMine,
        time,
        statusMark,
        bubbleFill,
        Icons.Outlined.LocationOn,
        onOpen,
        onLongPress,
    )
}

/** A shared story: its preview once loaded, or a note that it is no longer available. */
@Composable
internal fun PrivateChatStoryBubbleIOS(
    storyId: String,
    details: StoryDetails?,
    didAttemptLoad: Boolean,
    isMine: Boolean,
    time: String,
    statusMark: String,
    onOpen: () -> Unit,
    onLongPress: () -> Unit,
) {
    // The thumbnail is used when it is not blank. Otherwise the media URL is used, but only when
    // the story type is not "video", so a video file is never loaded as an image. Null details
    // give null.
    val preview = details?.thumbnailImageUrl?.takeIf { it.isNotBlank() } ?: details?.mediaUrl?.takeIf { details.type != "video" }
    // The fixed 140×220 dark box shows through whenever there is no preview or it has not loaded
    // yet.
    Box(
        modifier = Modifier
            .width(140.dp)
            .height(220.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(Color(0xFF1C1C1E))
            .then(chatMessageBubbleGestureModifier(onOpen, onLongPress)),
    ) {
        // This check also drops a blank media URL that passed the type test above.
        if (!preview.isNullOrBlank()) {
            AsyncImage(model = preview, contentDescription = "История", modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        }
        Column(modifier = Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
            Icon(Icons.Outlined.AutoStories, contentDescription = null, tint = Color.White)
            // Loaded details win. Next comes "unavailable", once a load was tried or when there is
            // no id at all. Otherwise the label reads loading. For example, details null,
            // didAttemptLoad false and storyId "abc" give "Загрузка...".
            val label = when {
                details != null -> "История"
                didAttemptLoad || storyId.isEmpty() -> "История недоступна"
                else -> "Загрузка..."
            }
            Text(label, color = Color.White, fontSize = 13.sp)
        }
        Text(time + statusMark, color = Color.White, fontSize = 11.sp, modifier = Modifier.align(Alignment.BottomEnd).padding(8.dp))
    }
}

/** A video's preview with a play mark; a tap opens the viewer. */
@Composable
internal fun PrivateChatVideoBubbleIOS(
    previewUrl: String?,
    isMine: Boolean,
    time: String,
    statusMark: String,
    onOpen: () -> Unit,
    onLongPress: () -> Unit,
) {
    // A fixed 180×220 black frame lies behind the optional preview.
    Box(
        modifier = Modifier
            .width(180.dp)
            .height(220.dp)
            .clip(bubbleShape(isMine))
            .background(Color.Black)
            .then(chatMessageBubbleGestureModifier(onOpen, onLongPress)),
    ) {
        if (!previewUrl.isNullOrBlank()) {
            AsyncImage(model = previewUrl, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        }
        // The play mark is drawn on every video bubble, with or without a preview, and carries the
        // content description.
        Icon(Icons.Filled.PlayArrow, contentDescription = "Видео", tint = Color.White, modifier = Modifier.align(Alignment.Center).size(48.dp))
        Text(time + statusMark, color = Color.White, fontSize = 11.sp, modifier = Modifier.align(Alignment.BottomEnd).padding(8.dp))
    }
}

/** "m:ss" of a duration in milliseconds. */
private fun formatVoiceDuration(ms: Long): String {
    // Division truncates to whole seconds and negatives clamp to 0. For example, 75,900 ms gives
    // 75 s, shown as "1:15".
    val seconds = (ms / 1000).coerceAtLeast(0)
    // Minutes are not wrapped into hours, so 3,700,000 ms shows as "61:40".
    return "%d:%02d".format(seconds / 60, seconds % 60)
}

/**
 * A voice message: play/pause and the time left. Only one voice message plays at a time
 * ([ChatVoicePlaybackCoordinatorAndroid]); the player is made on the first play and released with
 * the bubble.
 */
@Composable
internal fun PrivateChatVoiceBubbleIOS(
    messageId: String,
    audioUrl: String?,
    durationSec: Double?,
    isMine: Boolean,
    time: String,
    statusMark: String,
    bubbleFill: Color,
) {
    // The context is used to build the player on the first tap.
    val context = LocalContext.current
    // All playback state is keyed by messageId, so reusing this composable for another message
    // resets it.
    val isPlaying = remember(messageId) { mutableStateOf(false) }
    val isBuffering = remember(messageId) { mutableStateOf(false) }
    val currentPositionMs = remember(messageId) { mutableStateOf(0L) }
    // The duration starts from the message's seconds (null counts as 0), for example 2.5 s gives
    // 2500 ms. It is also handed to the listener.
    val durationMs = remember(messageId) { mutableStateOf(((durationSec ?: 0.0) * 1000).toLong()) }
    val player = remember(messageId) { mutableStateOf<ExoPlayer?>(null) }
    // The effect is composed only once a player exists. Its key is the player instance, so a new
    // player gets its own listener.
    player.value?.let { exoPlayer ->
        DisposableEffect(exoPlayer) {
            // The listener receives the player and the four states it may write.
            val listener = PrivateChatVoiceBubbleListener(exoPlayer, isPlaying, currentPositionMs, isBuffering, durationMs)
            exoPlayer.addListener(listener)
            // This object is the effect's dispose action, built from the message id, player and
            // listener. It runs when the bubble leaves composition or the player instance changes.
            ChatVoiceBubbleDisposable(messageId, exoPlayer, listener)
        }
    }
    // Another voice message starting pauses this one.
    if (ChatVoicePlaybackCoordinatorAndroid.activeMessageId != messageId && isPlaying.value) player.value?.pause()
    // Keyed by isPlaying, the effect restarts on each change. The loop polls the position every
    // 200 ms while playing and stops once playback stops.
    LaunchedEffect(isPlaying.value) {
        while (isPlaying.value) {
            // With no player, the position reads as 0.
            currentPositionMs.value = player.value?.currentPosition ?: 0L
            delay(200)
        }
    }
    // With a null or blank audio URL, a tap does nothing.
    val onToggle: () -> Unit = {
        val url = audioUrl?.takeIf { it.isNotBlank() }
        if (url != null) {
            // The first tap builds and prepares the player and stores it in state. The
            // recomposition that follows attaches the listener through the effect above.
            val exoPlayer = player.value ?: ExoPlayer.Builder(context).build().apply {
                setMediaItem(MediaItem.fromUri(url))
                prepare()
            }.also { player.value = it }
            // The player's own isPlaying flag decides between pause and play, not the Compose
            // state.
            if (exoPlayer.isPlaying) {
                exoPlayer.pause()
            } else {
                // The coordinator is given this id and player before play. The check above
                // compares its activeMessageId with this bubble's id to pause this bubble when
                // another is active.
                ChatVoicePlaybackCoordinatorAndroid.start(messageId, exoPlayer)
                exoPlayer.play()
            }
        }
    }
    Row(
        modifier = Modifier
            .widthIn(min = 180.dp, max = 260.dp)
            .clip(bubbleShape(isMine))
            .background(bubbleFill)
            .padding(horizontal = 10.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Only this 36 dp circle reacts to taps; its long press does nothing.
        Box(
            modifier = Modifier
                .size(36.dp)
                .clip(CircleShape)
                .background(if (isMine) Color.White.copy(alpha = 0.25f) else Color(0xFF0A84FF))
                .then(chatMessageBubbleGestureModifier(onToggle, {})),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                if (isPlaying.value) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                contentDescription = if (isPlaying.value) "Пауза" else "Воспроизвести",
                tint = Color.White,
            )
        }
        // The label counts down while playing, or once any position was recorded; before that it
        // shows the full length. For example, 12,000 − 4,500 = 7,500 ms shows "0:07". A negative
        // result shows as "0:00".
        val shown = if (isPlaying.value || currentPositionMs.value > 0L) durationMs.value - currentPositionMs.value else durationMs.value
        // "..." replaces the time while the listener reports buffering.
        Text(
            if (isBuffering.value) "..." else formatVoiceDuration(shown),
            color = bubbleTextColor(isMine),
            fontSize = 14.sp,
            modifier = Modifier.weight(1f),
        )
        Text(time + statusMark, color = bubbleSecondaryColor(isMine), fontSize = 11.sp)
    }
}

/**
 * A video circle: the round preview, played in place on a tap (again to pause), rewound to the
 * start when it ends.
 */
@Composable
internal fun PrivateChatVideoCircleBubbleIOS(
    conversationKey: String?,
    messageId: String,
    videoUrl: String?,
    previewUrl: String?,
    isMine: Boolean,
    time: String,
    statusMark: String,
    onLongPress: () -> Unit,
) {
    val context = LocalContext.current
    // All state is keyed by both the conversation key and the message id, so either one changing
    // starts fresh.
    val isPlaying = remember(conversationKey, messageId) { mutableStateOf(false) }
    val isBuffering = remember(conversationKey, messageId) { mutableStateOf(false) }
    val playbackEnded = remember(conversationKey, messageId) { mutableStateOf(false) }
    // This flag decides whether the still preview still covers the video surface.
    val hasRenderedFirstFrame = remember(conversationKey, messageId) { mutableStateOf(false) }
    val videoSize = remember(conversationKey, messageId) { mutableStateOf<VideoSize?>(null) }
    // This holds the TextureView last bound to the player and is handed to the dispose effect with
    // the player and listener.
    val boundTextureView = remember(conversationKey, messageId) { mutableStateOf<TextureView?>(null) }
    val player = remember(conversationKey, messageId) { mutableStateOf<ExoPlayer?>(null) }
    player.value?.let { exoPlayer ->
        DisposableEffect(exoPlayer) {
            // The listener writes the playing, buffering, ended, first-frame and video-size
            // states.
            val listener = PrivateChatVideoCircleListener(isPlaying, exoPlayer, isBuffering, playbackEnded, hasRenderedFirstFrame, videoSize)
            exoPlayer.addListener(listener)
            // The dispose effect gets the player, listener and bound view, and runs when the
            // bubble leaves or the player changes.
            VideoCircleBubblePlayerDisposeEffect(exoPlayer, listener, boundTextureView)
        }
    }
    // This follows the voice bubble's tap logic, but no coordinator is involved. Each play clears
    // the ended flag first.
    val onToggle: () -> Unit = {
        val url = videoUrl?.takeIf { it.isNotBlank() }
        if (url != null) {
            val exoPlayer = player.value ?: ExoPlayer.Builder(context).build().apply {
                setMediaItem(MediaItem.fromUri(url))
                prepare()
            }.also { player.value = it }
            if (exoPlayer.isPlaying) {
                exoPlayer.pause()
            } else {
                // Cleared before play so an earlier end does not leave the bubble marked as ended
                // while it plays again.
                playbackEnded.value = false
                exoPlayer.play()
            }
        }
    }
    // The whole 200 dp circle is the tap target. A tap toggles playback; a long press opens the
    // menu.
    Box(
        modifier = Modifier
            .size(200.dp)
            .clip(CircleShape)
            .background(Color.Black)
            .then(chatMessageBubbleGestureModifier(onToggle, onLongPress)),
    ) {
        // The video surface exists only once a player exists, that is, after the first tap with a
        // usable URL.
        player.value?.let { exoPlayer ->
            AndroidView(
                factory = { viewContext ->
                    TextureView(viewContext).also { view ->
                        exoPlayer.setVideoTextureView(view)
                        // The factory runs when the view is created, binding the new TextureView
                        // to the player and recording it for disposal.
                        boundTextureView.value = view
                    }
                },
                modifier = Modifier.fillMaxSize(),
            )
        }
        // The preview is drawn after the surface, so it hides it until the listener reports the
        // first frame.
        if (!hasRenderedFirstFrame.value && !previewUrl.isNullOrBlank()) {
            AsyncImage(model = previewUrl, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        }
        // The play mark shows whenever the video is not playing: before the first tap, when paused
        // and after the end.
        if (!isPlaying.value) {
            Icon(Icons.Filled.PlayArrow, contentDescription = "Видеосообщение", tint = Color.White, modifier = Modifier.align(Alignment.Center).size(44.dp))
        }
        // The time sits at the bottom center on a translucent pill. clip comes before background
        // so the pill has round ends.
        Text(
            time + statusMark,
            color = Color.White,
            fontSize = 11.sp,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 12.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(Color.Black.copy(alpha = 0.34f))
                .padding(horizontal = 6.dp, vertical = 1.dp),
        )
    }
}
