/*
 * Consumes pairs of first visible index and total item count from a scroll flow, and asks for the
 * next posts page when the list nears its end. A load runs only on content tab 0, for an unblocked
 * profile that already has posts, with no load in flight and the last page not yet reached.
 * isPostsLoadingMore is checked on entry and stays set for the whole request.
 */
package ru.talravia.app

import android.content.Context

import androidx.compose.runtime.MutableState

import ru.talravia.core.network.BackendPostsApi
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.FeedPostPreview
import ru.talravia.core.network.PublicUserSummary

import kotlinx.coroutines.flow.FlowCollector

internal class PublicProfilePostsCollector(
    private val isProfileBlocked: Boolean,
    private val selectedContentTab: MutableState<Int>,
    private val isPostsLoadingMore: MutableState<Boolean>,
    private val isPostsLastPage: MutableState<Boolean>,
    private val posts: MutableState<List<FeedPostPreview>>,
    private val postsPageIndex: MutableState<Int>,
    private val postsApi: BackendPostsApi,
    private val inputHandle: String,
    private val userApi: BackendUserApi,
    private val resolvedUserId: MutableState<String?>,
    private val postsState: MutableState<String>,
    private val context: Context,
    private val profile: MutableState<PublicUserSummary?>
) : FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(value: Pair<Int, Int>) {
        val (firstVisible, total) = value
        if (selectedContentTab.value != 0 || isProfileBlocked) return
        if (isPostsLoadingMore.value || isPostsLastPage.value || posts.value.isEmpty()) return
        // Skips empty or unset positions, such as an index of -1.
        if (total <= 0 || firstVisible < 0) return
        // Fetch the next page once the scroll position is within three items of the end.
        if (firstVisible >= total - 3) {
            // For example, with total 20, a firstVisible of 17 or more loads page postsPageIndex +
            // 1, while 16 does nothing.
            isPostsLoadingMore.value = true
            try {
                loadPosts(postsApi, inputHandle, userApi, resolvedUserId, posts, postsState, postsPageIndex, isPostsLastPage, context, profile, postsPageIndex.value + 1, false)
            } finally {
                // Clearing the flag in finally means a throwing or cancelled load cannot leave
                // paging stuck.
                isPostsLoadingMore.value = false
            }
        }
    }
}
