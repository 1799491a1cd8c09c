/*
 * Loads the next hashtag page through loadHashtagPosts, unless a refresh, another page load, or
 * the last page blocks it. The isLoadingMore flag stays set for the whole load.
 */
package ru.talravia.app

import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendPostsApi
import ru.talravia.core.network.FeedPostPreview

internal suspend fun loadNextHashtagPage(
    isRefreshing: MutableState<Boolean>,
    isLoadingMore: MutableState<Boolean>,
    isLastPage: MutableState<Boolean>,
    currentPage: MutableState<Int>,
    normalizedHashtag: String,
    postsApi: BackendPostsApi,
    posts: MutableState<List<FeedPostPreview>>,
    state: MutableState<String>,
    mode: MutableState<HashtagFeedMode>
) {
    // If any flag is set, the call returns without loading, so a second call made while a page is
    // loading does nothing.
    if (
        isRefreshing.value ||
        isLoadingMore.value ||
        isLastPage.value
    ) {
        return
    }

    isLoadingMore.value = true

    // Requests the page after currentPage with reset false; the finally block clears isLoadingMore
    // even if loading throws or is cancelled.
    try {
        loadHashtagPosts(
            normalizedHashtag = normalizedHashtag,
            postsApi = postsApi,
            posts = posts,
            state = state,
            isLastPage = isLastPage,
            mode = mode,
            currentPage = currentPage,
            targetPage = currentPage.value + 1,
            reset = false
        )
    } finally {
        isLoadingMore.value = false
    }
}
