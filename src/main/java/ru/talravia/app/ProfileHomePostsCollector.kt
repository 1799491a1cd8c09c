/*
 * Reacts to (last visible index, total count) pairs from a scrolling list and fetches the next
 * page of posts when the list nears its end. It acts only on content tab 0, while no refresh or
 * page load is running, more pages remain and some posts are already loaded. isLoadingMore marks a
 * running fetch so overlapping emissions are ignored.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector
import ru.talravia.core.network.BackendPostsApi
import ru.talravia.core.network.FeedPostPreview
import ru.talravia.core.network.PublicUserSummary

internal class ProfileHomePostsCollector(
    private val selectedContentTab: MutableState<Int>,
    private val isRefreshing: MutableState<Boolean>,
    private val isLoadingMore: MutableState<Boolean>,
    private val isLastPage: MutableState<Boolean>,
    private val posts: MutableState<List<FeedPostPreview>>,
    private val currentPage: MutableState<Int>,
    private val postsApi: BackendPostsApi,
    private val userId: String,
    private val postsState: MutableState<String>,
    private val context: Context,
    private val profile: MutableState<PublicUserSummary?>
) : FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(value: Pair<Int, Int>) {
        val (lastVisible, total) = value
        // An empty list is skipped too, so paging only continues after a first page has loaded.
        if (selectedContentTab.value != 0 ||
            isRefreshing.value ||
            isLoadingMore.value ||
            isLastPage.value ||
            posts.value.isEmpty()
        ) {
            return
        }
        // Load the next page once the list is scrolled to within three items of its end
        if (total > 0 && lastVisible >= 0 && lastVisible >= total - 3) {
            // With total 20, a lastVisible of 17 or more triggers a load; the flag is set before
            // suspending so later emissions return early.
            isLoadingMore.value = true
            try {
                // Requests the page after currentPage.value and hands loadPosts the states it may
                // update.
                loadPosts(
                    postsApi,
                    userId,
                    posts,
                    currentPage,
                    isLastPage,
                    postsState,
                    context,
                    profile,
                    currentPage.value + 1,
                    false
                )
            } finally {
                // Cleared in finally so a failed load does not leave paging blocked.
                isLoadingMore.value = false
            }
        }
    }
}
