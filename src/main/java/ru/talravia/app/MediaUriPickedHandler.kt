/*
 * Adapts setMediaFromUri to a (Uri) -> Unit callback. The constructor captures the context and
 * every composer state holder, and each invoke passes them together with the picked uri. Because
 * the holders themselves are kept rather than their current values, whatever setMediaFromUri
 * writes reaches the same state the composer UI reads.
 */
package ru.talravia.app

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState

/**
 * Implementing the function type lets an instance be passed anywhere a Uri callback is expected,
 * such as a picker's result handler. It keeps no per-pick data, so one instance can serve repeated
 * picks.
 */
internal class MediaUriPickedHandler(
    private val context: Context,
    private val selectedMedia: MutableState<ComposerMediaDraft?>,
    private val storyLocationName: MutableState<String?>,
    private val storyLocationLatitude: MutableState<Double?>,
    private val storyLocationLongitude: MutableState<Double?>,
    private val videoMuted: MutableState<Boolean>,
    private val videoDurationMs: MutableState<Long>,
    private val videoTrimStartMs: MutableState<Long>,
    private val videoTrimEndMs: MutableState<Long>,
    private val showVideoTrimEditor: MutableState<Boolean>,
    private val pendingVideoTrimStartMs: MutableState<Long>,
    private val pendingVideoTrimEndMs: MutableState<Long>,
    private val selectedVideoCoverTimeMs: MutableState<Long>,
    private val selectedVideoCoverBytes: MutableState<ByteArray?>,
    private val showVideoCoverPicker: MutableState<Boolean>,
    private val mediaEditHistory: MutableState<List<ComposerMediaDraft>>,
    private val composerStage: MutableState<CreateComposerStage>,
    private val showDrawEditor: MutableState<Boolean>,
    private val statusText: MutableState<String?>
) : (Uri) -> Unit {
    override fun invoke(uri: Uri) {
        // Named arguments matter here because six holders are MutableState<Long> and four are
        // MutableState<Boolean>. A positional swap, such as trim start with pending trim start,
        // would still compile.
        setMediaFromUri(
            context = context,
            selectedMedia = selectedMedia,
            storyLocationName = storyLocationName,
            storyLocationLatitude = storyLocationLatitude,
            storyLocationLongitude = storyLocationLongitude,
            videoMuted = videoMuted,
            videoDurationMs = videoDurationMs,
            videoTrimStartMs = videoTrimStartMs,
            videoTrimEndMs = videoTrimEndMs,
            showVideoTrimEditor = showVideoTrimEditor,
            pendingVideoTrimStartMs = pendingVideoTrimStartMs,
            pendingVideoTrimEndMs = pendingVideoTrimEndMs,
            selectedVideoCoverTimeMs = selectedVideoCoverTimeMs,
            selectedVideoCoverBytes = selectedVideoCoverBytes,
            showVideoCoverPicker = showVideoCoverPicker,
            mediaEditHistory = mediaEditHistory,
            composerStage = composerStage,
            showDrawEditor = showDrawEditor,
            statusText = statusText,
            uri = uri
        )
    }
}
