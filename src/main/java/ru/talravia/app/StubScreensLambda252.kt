/*
 * Packages a post preview, its title and subtitle, six check flags, two share-busy flags, layout
 * sizes and eight callbacks into a function object whose invoke hands them, with the Composer and
 * change mask it receives, to stubScreensAction252.
 */
package ru.talravia.app

import androidx.compose.runtime.Composer
import kotlin.jvm.functions.Function2
import ru.talravia.core.network.FeedPostPreview

/**
 * The (Composer?, Int) -> Unit shape matches how the Compose runtime calls a composable lambda.
 * Every field is a val, so repeated invocations forward identical captured values, and new values
 * need a new instance.
 */
class StubScreensLambda252(
    private val preview: FeedPostPreview,
    private val title: String,
    private val subtitle: String,
    private val checkShares: Boolean,
    private val checkComments: Boolean,
    private val checkBookmarks: Boolean,
    private val checkNotInterested: Boolean,
    private val checkBlockCreator: Boolean,
    private val checkBlockSound: Boolean,
    private val turnoffSize: Int,
    private val turnoffSize1: Int,
    private val shareExternalBusy: Boolean,
    private val shareInAppBusy: Boolean,
    private val onSharePost: () -> Unit,
    private val onReport: () -> Unit,
    private val onTurnoffExpand: () -> Unit,
    private val onShowLess: () -> Unit,
    private val onNotInterested: () -> Unit,
    private val onUndoOptimisticFeedOps: () -> Unit,
    private val onJumpBackField: () -> Unit,
    private val onFocusInDynamic: () -> Unit,
    private val padH: Int,
    private val padHd: Int,
    private val padVToolbar: Int,
    private val padVSpace: Int,
) : Function2<Composer?, Int, Unit> {
  override fun invoke(composer: Composer?, changed: Int) {
    // Arguments are positional and follow field order. Swapping checkShares and checkComments, or
    // any two of the () -> Unit callbacks, still compiles but delivers each value to the wrong
    // parameter.
    stubScreensAction252(
        preview,
        title,
        subtitle,
        checkShares,
        checkComments,
        checkBookmarks,
        checkNotInterested,
        checkBlockCreator,
        checkBlockSound,
        turnoffSize,
        turnoffSize1,
        shareExternalBusy,
        shareInAppBusy,
        onSharePost,
        onReport,
        onTurnoffExpand,
        onShowLess,
        onNotInterested,
        onUndoOptimisticFeedOps,
        onJumpBackField,
        onFocusInDynamic,
        padH,
        padHd,
        padVToolbar,
        padVSpace,
        composer,
        changed,
    )
  }
}
