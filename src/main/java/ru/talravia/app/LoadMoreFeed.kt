/*
 * Fetches one feed page per call inside a coroutine and writes every result into caller-owned
 * state holders, so the screen reacts to each write. The value in currentPage picks the branch: 0
 * rebuilds the list from scratch, anything higher appends. After the posts land, the same
 * coroutine advances currentPage, fills in like and save flags and author profiles for the new
 * posts, refreshes the signed-in user's name and avatar, and sets the feed message. The
 * isLoadingMore flag serialises calls, and the finally block clears it together with isRefreshing
 * on every exit, early returns included.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.talravia.core.network.BackendPostsApi
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.FeedPostPreview
import ru.talravia.core.network.PublicUserSummary

/**
 * Loads the next page of the home feed into the given holders. Page 0 is the recent posts of the
 * people the user follows (and the user's own); when there are none, the top posts stand in and
 * usingTopFeedFallback is set. Every later page appends recommended posts, marked in
 * recommendedPostIds, until the server reports the last page; their authors whom the user does not
 * follow become the recommended users. New posts get their like / save state and their authors
 * loaded, and the first page is written to the feed cache.
 */
internal fun loadMoreFeed(
    coroutineScope: CoroutineScope,
    isRefreshing: MutableState<Boolean>,
    isLoadingMore: MutableState<Boolean>,
    isLastPage: MutableState<Boolean>,
    usingTopFeedFallback: MutableState<Boolean>,
    posts: MutableState<List<FeedPostPreview>>,
    currentPage: MutableState<Int>,
    userId: String,
    userApi: BackendUserApi,
    postsApi: BackendPostsApi,
    feedState: MutableState<String>,
    recommendedPostIds: MutableState<Set<String>>,
    isShowingRecommendedPostsFeed: MutableState<Boolean>,
    recommendedUsers: MutableState<List<PublicUserSummary>>,
    recommendedFollowRequestedIds: MutableState<Set<String>>,
    showAllRecommendedUsersSheet: MutableState<Boolean>,
    likeCounts: MutableState<Map<String, Int>>,
    commentCounts: MutableState<Map<String, Int>>,
    hydratedPostStateIds: MutableState<Set<String>>,
    likeStates: MutableState<Map<String, Boolean>>,
    saveStates: MutableState<Map<String, Boolean>>,
    authorProfiles: MutableState<Map<String, PublicUserSummary>>,
    authorHandles: MutableState<Map<String, String>>,
    authorAvatars: MutableState<Map<String, String>>,
    context: Context,
    currentUsername: MutableState<String>,
    currentAvatarUrl: MutableState<String>,
) {
    // A blank userId returns before any flag is set, so nothing is left marked as loading.
    if (isLoadingMore.value || isLastPage.value || userId.isBlank()) return
    // Set before launch, so a second call made before the coroutine starts is already turned away
    // by the guard.
    isLoadingMore.value = true
    coroutineScope.launch {
        try {
            val page = currentPage.value
            val loaded: List<FeedPostPreview>
            if (page == 0) {
                // A failed relation lookup counts as following nobody, and the user's own id is
                // always added. For example, following [a, b] gives the request [a, b, userId],
                // and a failure gives [userId].
                val followingIds = userApi.getRelationUserIds(userId, "following").getOrDefault(emptyList())
                val followed = postsApi.getFeedPostsByUsers((followingIds + userId).distinct())
                // Returning here keeps currentPage at 0, so the next call retries the first page;
                // the finally block still clears both flags.
                if (followed.isFailure) {
                    feedState.value = "Не удалось загрузить ленту"
                    return@launch
                }
                var firstPage = followed.getOrDefault(emptyList())
                // The flag is decided before the top posts are fetched, so it stays set even when
                // that fetch fails and the feed ends up empty.
                usingTopFeedFallback.value = firstPage.isEmpty()
                if (firstPage.isEmpty()) {
                    firstPage = postsApi.getTopPosts().getOrDefault(emptyList())
                }
                loaded = firstPage
                // Page 0 replaces the whole list and clears the recommended marks, which is what a
                // refresh relies on.
                posts.value = firstPage
                recommendedPostIds.value = emptySet()
                isShowingRecommendedPostsFeed.value = false
                // Counts come fresh from the server with the first page.
                likeCounts.value = likeCounts.value - firstPage.map { it.id }.toSet()
                // Dropping these ids' cached counts means stale numbers are not shown for posts
                // the first page brought back.
                commentCounts.value = commentCounts.value - firstPage.map { it.id }.toSet()
            } else {
                // Feed pages are offset by one against recommendation pages: feed page 1 asks for
                // recommendation page 0, and feed page 3 for page 2.
                val result = postsApi.getRecommendedPosts(pageIndex = page - 1)
                // On failure the message is set and the coroutine returns before currentPage
                // advances, so the same page is retried next time.
                val recommended = result.getOrElse {
                    feedState.value = "Не удалось загрузить рекомендации"
                    return@launch
                }
                // Only posts not already in the list count as loaded, so later steps never re-mark
                // or re-fetch a post that is already shown.
                val knownIds = posts.value.map { it.id }.toSet()
                loaded = recommended.posts.filter { it.id !in knownIds }
                posts.value = posts.value + loaded
                recommendedPostIds.value = recommendedPostIds.value + loaded.map { it.id }
                isShowingRecommendedPostsFeed.value = true
                // Either the server's flag or an empty page ends paging; a page whose posts were
                // all duplicates does not.
                if (recommended.isLastPageEmpty || recommended.posts.isEmpty()) {
                    isLastPage.value = true
                }
            }
            // Reached only when the branch above did not return early, so a failed page never
            // moves the counter.
            currentPage.value = page + 1

            // Posts whose states were already fetched are skipped.
            val newIds = loaded.map { it.id }.filter { it !in hydratedPostStateIds.value }
            if (newIds.isNotEmpty()) {
                // A like or save tapped while the states load keeps its own value.
                val likesBefore = likeStates.value
                val savesBefore = saveStates.value
                postsApi.getFeedPostStates(userId, newIds).onSuccess { states ->
                    likeStates.value = likeStates.value + newIds.filter { likeStates.value[it] == likesBefore[it] }.associateWith { it in states.likedIds }
                    saveStates.value = saveStates.value + newIds.filter { saveStates.value[it] == savesBefore[it] }.associateWith { it in states.savedIds }
                    // Ids are marked only on success, so after a failure a later load that brings
                    // them again asks again.
                    hydratedPostStateIds.value = hydratedPostStateIds.value + newIds
                }
            }

            // The user's own id rides along so the header profile loads with the authors; blank
            // ids and already known profiles are left out.
            val unknownAuthors = (loaded.map { it.authorId } + userId).distinct()
                .filter { it.isNotBlank() && it !in authorProfiles.value }
            if (unknownAuthors.isNotEmpty()) {
                userApi.getUsersByIds(unknownAuthors, userId).onSuccess { users ->
                    authorProfiles.value = authorProfiles.value + users.associateBy { it.id }
                    authorHandles.value = authorHandles.value +
                        users.filter { it.username.isNotBlank() }.associate { it.id to it.username }
                    authorAvatars.value = authorAvatars.value +
                        users.mapNotNull { user -> user.avatarUrl?.takeIf { it.isNotBlank() }?.let { user.id to it } }
                }
            }
            // Only recommendation pages offer users to follow. The following set is fetched fresh
            // here, and a failure counts as following nobody.
            if (page > 0 && loaded.isNotEmpty()) {
                // Authors of recommended posts whom the user does not follow yet are offered to follow.
                val followingIds = userApi.getRelationUserIds(userId, "following").getOrDefault(emptyList()).toSet()
                val offered = loaded.map { it.authorId }.distinct()
                    .filter { it != userId && it !in followingIds && recommendedUsers.value.none { user -> user.id == it } }
                // Authors without a loaded profile are skipped, so they can still be offered when
                // a later page brings them again.
                recommendedUsers.value = recommendedUsers.value + offered.mapNotNull { authorProfiles.value[it] }
            }
            // The header name and avatar come from the signed-in user's profile once it is known.
            authorProfiles.value[userId]?.let { me ->
                currentUsername.value = me.username
                currentAvatarUrl.value = me.avatarUrl.orEmpty()
            }

            feedState.value = if (posts.value.isEmpty()) "Пока нет публикаций" else ""
            // Only the first page is cached; the snapshot holds the whole list as it stands after
            // page 0.
            if (page == 0) {
                AppUiCacheStore.persistFeedSnapshot(
                    context,
                    userId,
                    currentUsername.value,
                    currentAvatarUrl.value,
                    posts.value,
                    authorHandles.value,
                    authorAvatars.value,
                )
            }
        } finally {
            isLoadingMore.value = false
            // Cleared along with isLoadingMore, so a pull-to-refresh indicator stops even after a
            // failed or early-returning load.
            isRefreshing.value = false
        }
    }
}
