package ru.talravia.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendPostsApi
import ru.talravia.core.network.FeedPostPreview

/**
 * Loads page [targetPage] of the hashtag feed in the current [mode] (Top or Recent). With [reset]
 * the page replaces the list, otherwise its new posts are appended. A page that arrives after the
 * mode was switched is dropped, so Top posts never land in the Recent list or the reverse.
 */
internal suspend fun loadHashtagPosts(
    normalizedHashtag: String,
    postsApi: BackendPostsApi,
    posts: MutableState<List<FeedPostPreview>>,
    state: MutableState<String>,
    isLastPage: MutableState<Boolean>,
    mode: MutableState<HashtagFeedMode>,
    currentPage: MutableState<Int>,
    targetPage: Int,
    reset: Boolean,
) {
    val requestedMode = mode.value
    val result = when (requestedMode) {
        HashtagFeedMode.Top -> postsApi.getTopPostsByHashtag(normalizedHashtag, targetPage)
        HashtagFeedMode.Recent -> postsApi.getRecentPostsByHashtag(normalizedHashtag, targetPage)
    }
    if (mode.value != requestedMode) return
    result
        .onSuccess { page ->
            val base = if (reset) emptyList() else posts.value
            val knownIds = base.map { it.id }.toSet()
            posts.value = base + page.posts.filter { it.id !in knownIds }
            currentPage.value = targetPage
            isLastPage.value = page.isLastPageEmpty || page.posts.isEmpty()
            state.value = if (posts.value.isEmpty()) "Публикаций с #$normalizedHashtag пока нет" else ""
        }
        .onFailure {
            state.value = "Не удалось загрузить публикации"
        }
}

/**
 * The hashtag feed's load effect: while the list is empty, not at its last page and nothing is
 * loading, it loads page 0 of the current mode (after a mode switch, the new mode's first page).
 */
internal fun hashtagPostsEffect(
    isRefreshingDelegate: MutableState<Boolean>,
    isLoadingMoreDelegate: MutableState<Boolean>,
    isLastPageDelegate: MutableState<Boolean>,
    currentPageDelegate: MutableState<Int>,
    normalizedHashtag: String,
    postsApi: BackendPostsApi,
    postsDelegate: MutableState<List<FeedPostPreview>>,
    stateDelegate: MutableState<String>,
    modeDelegate: MutableState<HashtagFeedMode>,
): suspend CoroutineScope.() -> Unit = {
    if (postsDelegate.value.isEmpty() && !isLastPageDelegate.value &&
        !isRefreshingDelegate.value && !isLoadingMoreDelegate.value && normalizedHashtag.isNotEmpty()
    ) {
        isRefreshingDelegate.value = true
        try {
            loadHashtagPosts(
                normalizedHashtag = normalizedHashtag,
                postsApi = postsApi,
                posts = postsDelegate,
                state = stateDelegate,
                isLastPage = isLastPageDelegate,
                mode = modeDelegate,
                currentPage = currentPageDelegate,
                targetPage = 0,
                reset = true,
            )
        } finally {
            isRefreshingDelegate.value = false
        }
    }
}
