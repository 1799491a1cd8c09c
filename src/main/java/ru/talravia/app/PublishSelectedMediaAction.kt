/*
 * Holds every state holder, callback and dependency that publishSelectedMedia takes, so that
 * publishing can start from one no-argument suspend call. The MutableState holders themselves are
 * stored, not their values. The function therefore sees whatever the composer holds at the moment
 * of the call and is able to write back into those holders.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendPostsApi

internal class PublishSelectedMediaAction(
    private val onOpenLivePreview: (String, Boolean, Double?, Double?) -> Unit,
    private val isSubmitting: MutableState<Boolean>,
    private val mode: MutableState<CreateComposerMode>,
    private val showOnMap: MutableState<Boolean>,
    private val mapLatitude: MutableState<Double?>,
    private val mapLongitude: MutableState<Double?>,
    private val context: Context,
    private val mapLocationName: MutableState<String>,
    private val caption: MutableState<String>,
    private val selectedMedia: MutableState<ComposerMediaDraft?>,
    private val statusText: MutableState<String?>,
    private val userId: String,
    private val postsApi: BackendPostsApi,
    private val storyLocationName: MutableState<String?>,
    private val storyLocationLatitude: MutableState<Double?>,
    private val storyLocationLongitude: MutableState<Double?>,
    private val videoTrimStartMs: MutableState<Long>,
    private val videoTrimEndMs: MutableState<Long>,
    private val videoMuted: MutableState<Boolean>,
    private val selectedVideoCoverBytes: MutableState<ByteArray?>,
    private val selectedVideoCoverTimeMs: MutableState<Long>,
    private val onBack: () -> Unit
) {
    /**
     * This is a suspend function, so it must run inside a coroutine. Values are read when it runs,
     * not when this object is built.
     */
    suspend operator fun invoke() {
        // Arguments are passed by position. Neighbouring parameters share types, such as the
        // latitude and longitude holders or the trim start and end holders, so swapping two of
        // them would still compile.
        publishSelectedMedia(
            onOpenLivePreview,
            isSubmitting,
            mode,
            showOnMap,
            mapLatitude,
            mapLongitude,
            context,
            mapLocationName,
            caption,
            selectedMedia,
            statusText,
            userId,
            postsApi,
            storyLocationName,
            storyLocationLatitude,
            storyLocationLongitude,
            videoTrimStartMs,
            videoTrimEndMs,
            videoMuted,
            selectedVideoCoverBytes,
            selectedVideoCoverTimeMs,
            onBack
        )
    }
}
