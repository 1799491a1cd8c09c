/*
 * Plays one post's video inline with Media3's ExoPlayer drawn into a TextureView, with a mute
 * button in the corner. The player is built again whenever the URL or the software-decoder flag
 * changes. FeedInlineVideoPlayerListener is handed that flag, and FeedInlineVideoPlayerDispose
 * supplies the effect's cleanup for each player built. Volume is taken from the shared mute flag
 * each time the function recomposes.
 */
package ru.talravia.app

import android.view.TextureView
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.VolumeOff
import androidx.compose.material.icons.outlined.VolumeUp
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil

/**
 * The playing video of the feed's active post, over its preview frame: loops, follows the app-wide
 * mute flag of [FeedInlineVideoAudioState] (the button in the corner switches it), pauses when the
 * app goes to the background, and after a first playback error starts again preferring software
 * decoders ([SoftwareOnlyFirstComparator]).
 */
@Composable
internal fun FeedInlineVideo(videoUrl: String, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // Keyed on the URL, so each new video starts with a fresh flag; the flag is handed to the
    // player listener.
    val hasRenderedFirstFrame = remember(videoUrl) { mutableStateOf(false) }
    // Keyed on the URL only, so once this is set it survives the player rebuild it causes, and it
    // resets for a different video.
    val useSoftwareDecoderFallback = remember(videoUrl) { mutableStateOf(false) }
    // Keying on the fallback flag makes Compose build a new player when the flag changes; the
    // DisposableEffect keyed on the old player then runs its cleanup.
    val exoPlayer = remember(videoUrl, useSoftwareDecoderFallback.value) {
        val renderersFactory = DefaultRenderersFactory(context)
        if (useSoftwareDecoderFallback.value) {
            // The decoder list still comes from MediaCodecUtil and is only reordered by
            // SoftwareOnlyFirstComparator, so hardware decoders remain as later choices.
            renderersFactory.setMediaCodecSelector(
                MediaCodecSelector { mimeType, requiresSecureDecoder, requiresTunnelingDecoder ->
                    MediaCodecUtil.getDecoderInfos(mimeType, requiresSecureDecoder, requiresTunnelingDecoder)
                        .sortedWith(SoftwareOnlyFirstComparator())
                },
            )
        }
        ExoPlayer.Builder(context, renderersFactory).build().apply {
            setMediaItem(MediaItem.fromUri(videoUrl))
            // REPEAT_MODE_ONE loops the single item, and playWhenReady with prepare starts
            // playback without a separate play call.
            repeatMode = Player.REPEAT_MODE_ONE
            playWhenReady = true
            prepare()
        }
    }
    // Keyed on the player instance, so each rebuilt player gets its own listener and its own
    // cleanup.
    DisposableEffect(exoPlayer) {
        val listener = FeedInlineVideoPlayerListener(hasRenderedFirstFrame, useSoftwareDecoderFallback)
        exoPlayer.addListener(listener)
        FeedInlineVideoPlayerDispose(exoPlayer, listener)
    }
    PausePlaybackOnAppBackground(exoPlayer)
    val isMuted = FeedInlineVideoAudioState.isMuted
    // Assigned on every recomposition rather than inside an effect, so the volume follows isMuted
    // whenever this function runs.
    exoPlayer.volume = if (isMuted) 0f else 1f
    Box(modifier = modifier) {
        // The update block sets the current player's target to this TextureView on recomposition,
        // so a rebuilt player draws into the existing view.
        AndroidView(
            factory = { viewContext -> TextureView(viewContext) },
            modifier = Modifier.fillMaxSize(),
            update = { view -> exoPlayer.setVideoTextureView(view) },
        )
        // Writes the negation of the value read in this pass into the shared flag.
        IconButton(
            onClick = { FeedInlineVideoAudioState.isMuted = !isMuted },
            modifier = Modifier.align(Alignment.BottomEnd).padding(6.dp),
        ) {
            Icon(
                if (isMuted) Icons.Outlined.VolumeOff else Icons.Outlined.VolumeUp,
                if (isMuted) "unmute" else "mute",
                tint = Color.White,
            )
        }
    }
}
