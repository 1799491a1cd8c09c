/*
 * Bundles one ReelFeedItem with its Modifier, viewer id, title, fifteen Boolean flags, seven Int
 * values and thirteen callbacks into a function object. Its invoke passes them, together with the
 * Composer and change mask, to stubScreensAction263.
 */
package ru.talravia.app

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2
import ru.talravia.core.network.ReelFeedItem

/**
 * Holds 39 immutable fields. currentUserId is the only nullable one and reaches the callee as is,
 * null included. onViewerAuthorId is the single Function1<String, Unit>; the other twelve
 * callbacks are Function0<Unit>.
 */
class StubScreensLambda263(
    private val modifier: Modifier,
    private val item: ReelFeedItem,
    private val currentUserId: String?,
    private val title: String,
    private val isVideoPost: Boolean,
    private val isVisible: Boolean,
    private val reelFreezeToGrayscale: Boolean,
    private val pausedBelow: Boolean,
    private val likeOutboxFlushing: Boolean,
    private val saving: Boolean,
    private val feedbackBusy: Boolean,
    private val markedWatched: Boolean,
    private val heartBumpTick: Int,
    private val isFollowing: Boolean,
    private val isLiked: Boolean,
    private val isBookmarked: Boolean,
    private val shareExternalBusy: Boolean,
    private val shareInAppBusy: Boolean,
    private val soundEnabled: Boolean,
    private val captionsEnabled: Boolean,
    private val onBack: Function0<Unit>,
    private val onOpenAuthor: Function0<Unit>,
    private val onGraphFollowToggled: Function0<Unit>,
    private val onWatched: Function0<Unit>,
    private val onPlaybackPaused: Function0<Unit>,
    private val onNotInterested: Function0<Unit>,
    private val onViewerAuthorId: Function1<String, Unit>,
    private val onProfileBlocked: Function0<Unit>,
    private val shareExternalSheet: Function0<Unit>,
    private val shareInAppForward: Function0<Unit>,
    private val sound: Function0<Unit>,
    private val turnoff: Function0<Unit>,
    private val cc: Function0<Unit>,
    private val bottomW: Int,
    private val bottomH: Int,
    private val block: Int,
    private val barH: Int,
    private val playbackSpeed1: Int,
    private val studioPlaybackSpeed1: Int,
  ) : Function2<Composer?, Int, Unit> {
  // Forwards all 39 fields in declaration order, then composer and changed, making 41 positional
  // arguments. With so many same-typed neighbours, a misordered pair still type-checks and
  // silently reroutes values. Examples are isLiked and isBookmarked, sound and cc, or bottomW and
  // bottomH. Keep the field list and this call in step with stubScreensAction263's parameter
  // order.
  override fun invoke(composer: Composer?, changed: Int) {
    stubScreensAction263(
        modifier,
        item,
        currentUserId,
        title,
        isVideoPost,
        isVisible,
        reelFreezeToGrayscale,
        pausedBelow,
        likeOutboxFlushing,
        saving,
        feedbackBusy,
        markedWatched,
        heartBumpTick,
        isFollowing,
        isLiked,
        isBookmarked,
        shareExternalBusy,
        shareInAppBusy,
        soundEnabled,
        captionsEnabled,
        onBack,
        onOpenAuthor,
        onGraphFollowToggled,
        onWatched,
        onPlaybackPaused,
        onNotInterested,
        onViewerAuthorId,
        onProfileBlocked,
        shareExternalSheet,
        shareInAppForward,
        sound,
        turnoff,
        cc,
        bottomW,
        bottomH,
        block,
        barH,
        playbackSpeed1,
        studioPlaybackSpeed1,
        composer,
        changed,
    )
  }
}
