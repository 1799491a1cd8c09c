package ru.talravia.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import ru.talravia.core.network.BackendPostsApi
import ru.talravia.core.network.FeedPostPreview

/**
 * Renders nothing; it only drives the hashtag feed loading effect from inside a lazy list item.
 */
internal class HashtagPostsLaunchedEffectContent(
    private val normalizedHashtag: String,
    private val modeDelegate: MutableState<HashtagFeedMode>,
    private val postsApi: BackendPostsApi,
    private val postsDelegate: MutableState<List<FeedPostPreview>>,
    private val isLastPageDelegate: MutableState<Boolean>,
    private val isRefreshingDelegate: MutableState<Boolean>,
    private val isLoadingMoreDelegate: MutableState<Boolean>,
    private val currentPageDelegate: MutableState<Int>,
    private val stateDelegate: MutableState<String>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // These reads happen during composition, so a change to any of them recomposes this item
        // and can supply new effect keys.
        val feedMode: HashtagFeedMode = modeDelegate.value
        val posts: List<FeedPostPreview> = postsDelegate.value
        // The key is the size, not the list, so replacing posts with a list of the same length
        // does not restart the effect.
        val postsCount: Int = posts.size
        val isLastPage: Boolean = isLastPageDelegate.value
        val isLoadingMore: Boolean = isLoadingMoreDelegate.value
        // The effect block is only rebuilt when the hashtag, the mode state or the api changes.
        val effect = remember(normalizedHashtag, modeDelegate, postsApi) {
            hashtagPostsEffect(
                isRefreshingDelegate = isRefreshingDelegate,
                isLoadingMoreDelegate = isLoadingMoreDelegate,
                isLastPageDelegate = isLastPageDelegate,
                currentPageDelegate = currentPageDelegate,
                normalizedHashtag = normalizedHashtag,
                postsApi = postsApi,
                postsDelegate = postsDelegate,
                stateDelegate = stateDelegate,
                modeDelegate = modeDelegate
            )
        }
        // Any change to one of these four keys cancels the running effect and starts the
        // remembered block again. The refreshing flag is no key: the block sets it itself, and its
        // change would cancel the page being loaded.
        LaunchedEffect(
            feedMode, postsCount, isLastPage, isLoadingMore,
            block = effect
        )
    }

}
