/*
 * Plays one reel full screen and turns presses into volume, pause and speed changes. Pointer input
 * passes each gesture to awaitReelHoldGesture, which writes the session, hold-target, drag and
 * hold-mode states. A launched effect promotes a press still held after the delay to its hold
 * mode. Each recomposition then pushes volume, play-when-ready and speed onto the ExoPlayer. The
 * player is built per reel id and render flag and released when it is replaced or leaves
 * composition; the overlay buttons only call the callbacks.
 */
package ru.talravia.app

import android.view.TextureView
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import coil.compose.AsyncImage
import kotlinx.coroutines.delay
import ru.talravia.core.network.ReelFeedItem

/** A press held this long without moving starts the hold mode of its zone. */
internal const val REEL_HOLD_ACTIVATION_DELAY_MS = 250L

/** Moving farther than this while pressing cancels the hold. */
private const val REEL_HOLD_CANCEL_THRESHOLD_PX = 24f

/** Playback speed while the right third of the video is held. */
internal const val REEL_SPEED_BOOST = 2f

/**
 * One full-screen reel: the video (or its preview), tap to mute, hold to pause, hold on the right
 * third to speed up, the author row with follow and message, and the like, comments, save, share,
 * copy-link and menu buttons. Every action is handed to the caller.
 */
@Composable
internal fun ReelImmersivePage(
    modifier: Modifier,
    reel: ReelFeedItem,
    authorHandle: String,
    authorAvatarUrl: String?,
    authorVerified: Boolean,
    authorAdmin: Boolean,
    isFollowing: Boolean,
    isFollowRequested: Boolean,
    isFollowInFlight: Boolean,
    isCurrentReel: Boolean,
    shouldRenderVideo: Boolean,
    isLiked: Boolean,
    likesCount: Int,
    isLikeInFlight: Boolean,
    isSaved: Boolean,
    isSaveInFlight: Boolean,
    isMessageInFlight: Boolean,
    isMenuInFlight: Boolean,
    isOwnReel: Boolean,
    canDeleteReel: Boolean,
    onFollow: () -> Unit,
    onLike: () -> Unit,
    onSave: () -> Unit,
    onMessage: () -> Unit,
    onShare: () -> Unit,
    onCopyLink: () -> Unit,
    onMenuPreference: (String) -> Unit,
    onMenuAction: () -> Unit,
    onDelete: () -> Unit,
    onOpenProfile: () -> Unit,
    onOpenPostLikes: () -> Unit,
    onOpenComments: () -> Unit,
    onCycleOptimize: () -> Unit,
) {
    val context = LocalContext.current
    // The session numbers let the hold effect tell whether the press it waited on is still the
    // current one when its delay ends.
    val pressSessionToken = remember { mutableStateOf(0) }
    val activePressSession = remember { mutableStateOf(0) }
    // This is the mode a held press would turn into; it only takes effect once copied into
    // holdGestureMode.
    val pendingHoldTarget = remember { mutableStateOf(ReelHoldGestureMode.None) }
    val isHoldCanceledByDrag = remember { mutableStateOf(false) }
    val isHoldPressing = remember { mutableStateOf(false) }
    // holdGestureMode is what the player settings read; None means plain playback.
    val holdGestureMode = remember { mutableStateOf(ReelHoldGestureMode.None) }
    val audioToggleCounter = remember { mutableStateOf(0) }
    var menuExpanded by remember { mutableStateOf(false) }

    // A press still held after the delay, in the same session and not dragged, turns into its hold.
    LaunchedEffect(activePressSession.value, isHoldPressing.value) {
        // Any change of session or pressing flag restarts this effect. A release flips the
        // pressing flag, which cancels the pending delay, and the restarted run returns here at
        // once.
        if (!isHoldPressing.value) return@LaunchedEffect
        // The session is captured before waiting so it can be compared after the delay.
        val session = activePressSession.value
        delay(REEL_HOLD_ACTIVATION_DELAY_MS)
        // For example, a press released after 100 ms never gets here, and a press flagged as
        // dragged keeps the mode at None. Only a press held 250 ms in the same session gets its
        // target mode.
        if (isHoldPressing.value && session == activePressSession.value && !isHoldCanceledByDrag.value) {
            holdGestureMode.value = pendingHoldTarget.value
        }
    }

    // The player is rebuilt when the reel id or the render flag changes. With rendering off or a
    // blank URL it is null and only the preview image shows; REPEAT_MODE_ONE loops the video.
    val player = remember(reel.id, shouldRenderVideo) {
        if (shouldRenderVideo && reel.playbackUrl.isNotBlank()) {
            ExoPlayer.Builder(context).build().apply {
                setMediaItem(MediaItem.fromUri(reel.playbackUrl))
                repeatMode = ExoPlayer.REPEAT_MODE_ONE
                prepare()
            }
        } else {
            null
        }
    }
    // Keyed on the player, so a replaced player is released when its successor arrives, and the
    // last one when the page leaves composition.
    DisposableEffect(player) { onDispose { player?.release() } }
    // These settings are applied again on every recomposition. The video plays only while this
    // reel is current and no pause hold is active, and the volume follows the shared muted flag.
    if (player != null) {
        player.volume = if (ReelImmersiveVideoAudioState.isMuted()) 0f else 1f
        player.playWhenReady = isCurrentReel && holdGestureMode.value != ReelHoldGestureMode.Pause
        player.setPlaybackSpeed(if (holdGestureMode.value == ReelHoldGestureMode.SpeedBoost) REEL_SPEED_BOOST else 1f)
    }

    Box(modifier = modifier.background(Color.Black)) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .testTag("reel_video_${reel.id}")
                .pointerInput(reel.id, isCurrentReel) {
                    awaitEachGesture {
                        awaitReelHoldGesture(
                            isActive = isCurrentReel,
                            holdCancelThresholdPx = REEL_HOLD_CANCEL_THRESHOLD_PX,
                            holdActivationDelayMs = REEL_HOLD_ACTIVATION_DELAY_MS,
                            pressSessionToken = pressSessionToken,
                            activePressSession = activePressSession,
                            pendingHoldTarget = pendingHoldTarget,
                            isHoldCanceledByDrag = isHoldCanceledByDrag,
                            isHoldPressing = isHoldPressing,
                            holdGestureMode = holdGestureMode,
                            audioToggleCounter = audioToggleCounter,
                        )
                    }
                },
        ) {
            // The preview image is drawn first, and the video's TextureView, when there is a
            // player, is drawn over it.
            if (!reel.previewImageUrl.isNullOrBlank()) {
                AsyncImage(
                    model = reel.previewImageUrl,
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize(),
                )
            }
            if (player != null) {
                // key(player) recreates the AndroidView when the player changes; the factory runs
                // once per view and attaches that player to the new TextureView.
                key(player) {
                    AndroidView(
                        factory = { viewContext -> TextureView(viewContext).also { player.setVideoTextureView(it) } },
                        modifier = Modifier.fillMaxSize(),
                    )
                }
            }
        }
        Column(modifier = Modifier.align(Alignment.BottomStart).fillMaxWidth().padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                if (!authorAvatarUrl.isNullOrBlank()) {
                    AsyncImage(
                        model = authorAvatarUrl,
                        contentDescription = null,
                        modifier = Modifier.size(32.dp).clip(CircleShape),
                    )
                }
                // A blank handle falls back to the reel's user id; a check mark marks verified or
                // admin authors.
                Text(
                    text = authorHandle.ifBlank { reel.userId } + if (authorVerified || authorAdmin) " ✓" else "",
                    color = Color.White,
                    modifier = Modifier.padding(horizontal = 8.dp).clickable(onClick = onOpenProfile),
                )
                // Follow and message are hidden on the viewer's own reel.
                if (!isOwnReel) {
                    // Buttons are disabled while their request is in flight, so repeated taps send
                    // nothing more.
                    TextButton(onClick = onFollow, enabled = !isFollowInFlight) {
                        Text(
                            text = when {
                                isFollowing -> "Вы подписаны"
                                isFollowRequested -> "Запрос отправлен"
                                else -> "Подписаться"
                            },
                            color = Color.White,
                        )
                    }
                    TextButton(onClick = onMessage, enabled = !isMessageInFlight) {
                        Text("Написать", color = Color.White)
                    }
                }
            }
            if (reel.description.isNotBlank()) Text(reel.description, color = Color.White)
            Row(verticalAlignment = Alignment.CenterVertically) {
                TextButton(onClick = onLike, enabled = !isLikeInFlight) {
                    Text(if (isLiked) "♥" else "♡", color = Color.White)
                }
                Text(
                    text = likesCount.toString(),
                    color = Color.White,
                    modifier = Modifier.clickable(onClick = onOpenPostLikes),
                )
                TextButton(onClick = onOpenComments) {
                    // A negative comment count shows as 0.
                    Text("Комментарии ${reel.commentsCount.coerceAtLeast(0)}", color = Color.White)
                }
                TextButton(onClick = onSave, enabled = !isSaveInFlight) {
                    Text(if (isSaved) "Убрать" else "Сохранить", color = Color.White)
                }
                TextButton(onClick = onShare) { Text("Поделиться", color = Color.White) }
                TextButton(onClick = onCopyLink) { Text("Ссылка", color = Color.White) }
                Box {
                    // The menu button is disabled while a menu action is in flight; each item
                    // closes the menu before calling out.
                    TextButton(onClick = { menuExpanded = true }, enabled = !isMenuInFlight) {
                        Text("⋯", color = Color.White)
                    }
                    DropdownMenu(expanded = menuExpanded, onDismissRequest = { menuExpanded = false }) {
                        // "not_interested" is the preference key handed to the caller.
                        DropdownMenuItem(
                            text = { Text("Не интересно") },
                            onClick = {
                                menuExpanded = false
                                onMenuPreference("not_interested")
                            },
                        )
                        DropdownMenuItem(
                            text = { Text("Пожаловаться") },
                            onClick = {
                                menuExpanded = false
                                onMenuAction()
                            },
                        )
                        // Delete is offered only when canDeleteReel is true, apart from the
                        // own-reel flag.
                        if (canDeleteReel) {
                            DropdownMenuItem(
                                text = { Text("Удалить") },
                                onClick = {
                                    menuExpanded = false
                                    onDelete()
                                },
                            )
                        }
                    }
                }
            }
        }
    }
}
