/*
 * Keeps, as Compose MutableState maps and sets keyed by post id or user id, everything a post card
 * reads, so a list screen can hold one instance. After a page of posts is loaded, hydrate fills
 * the maps from the backend and asks only about posts and authors it has no entry for yet.
 * postCards then passes these same state objects to FeedItemContent for each post, so cards redraw
 * when hydrate replaces a map's value.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendPostsApi
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.FeedPostPreview
import ru.talravia.core.network.PublicUserSummary

/**
 * The per-post state that [FeedItemContent] reads (authors, counts, like / save state and the
 * requests in flight), for the post lists outside the home feed: saved posts and hashtags.
 */
internal class FeedPostCardStates {
    val authorHandles: MutableState<Map<String, String>> = mutableStateOf(emptyMap())
    val authorAvatars: MutableState<Map<String, String>> = mutableStateOf(emptyMap())
    val authorProfiles: MutableState<Map<String, PublicUserSummary>> = mutableStateOf(emptyMap())
    val likeCounts: MutableState<Map<String, Int>> = mutableStateOf(emptyMap())
    val commentCounts: MutableState<Map<String, Int>> = mutableStateOf(emptyMap())
    val likeStates: MutableState<Map<String, Boolean>> = mutableStateOf(emptyMap())
    val saveStates: MutableState<Map<String, Boolean>> = mutableStateOf(emptyMap())
    val likeInFlightIds: MutableState<Set<String>> = mutableStateOf(emptySet())
    val saveInFlightIds: MutableState<Set<String>> = mutableStateOf(emptySet())
    val recommendedPostIds: MutableState<Set<String>> = mutableStateOf(emptySet())
    val activeVideoPostId: MutableState<String?> = mutableStateOf(null)

    /** Loads the like / save state of [posts] for [userId] and the authors not known yet. */
    suspend fun hydrate(posts: List<FeedPostPreview>, userId: String, postsApi: BackendPostsApi, userApi: BackendUserApi) {
        // A post counts as loaded once it has any like entry, even false, so it is skipped here;
        // after a failed request it has no entry and is asked about again on the next call.
        val ids = posts.map { it.id }.filter { it !in likeStates.value }
        // With a blank userId, like and save states are never fetched, but authors still are.
        if (ids.isNotEmpty() && userId.isNotBlank()) {
            postsApi.getFeedPostStates(userId, ids).onSuccess { states ->
                likeStates.value = likeStates.value + ids.associateWith { it in states.likedIds }
                saveStates.value = saveStates.value + ids.associateWith { it in states.savedIds }
            }
        }
        // distinct keeps an author of several posts from being asked for twice; blank ids and
        // authors who already have a profile are dropped.
        val authors = posts.map { it.authorId }.distinct().filter { it.isNotBlank() && it !in authorProfiles.value }
        if (authors.isNotEmpty()) {
            userApi.getUsersByIds(authors, userId).onSuccess { users ->
                authorProfiles.value = authorProfiles.value + users.associateBy { it.id }
                authorHandles.value = authorHandles.value + users.associate { it.id to it.username }
                // Users with a null or blank avatar URL get no entry here, though they still get a
                // profile and a handle above.
                authorAvatars.value = authorAvatars.value +
                    users.mapNotNull { user -> user.avatarUrl?.takeIf { it.isNotBlank() }?.let { user.id to it } }
            }
        }
    }

    /** One [FeedItemContent] card per post of [items]. */
    fun LazyListScope.postCards(
        items: List<FeedPostPreview>,
        onOpenProfile: (String) -> Unit,
        coroutineScope: CoroutineScope,
        postsApi: BackendPostsApi,
        userId: String,
        context: Context,
        onOpenPostComments: (String) -> Unit,
        publicWebBaseUrl: String,
        onOpenPostLikes: (String) -> Unit,
    ) {
        // Keyed by post id so each card keeps its remembered state when the list shifts; duplicate
        // post ids in items would make the lazy list throw.
        items(count = items.size, key = { index -> items[index].id }) { index ->
            FeedItemContent(
                index, items, onOpenProfile, coroutineScope, postsApi, userId, context, onOpenPostComments,
                publicWebBaseUrl, onOpenPostLikes, authorHandles, likeCounts, commentCounts, authorAvatars,
                authorProfiles, recommendedPostIds, activeVideoPostId, likeStates, saveStates, likeInFlightIds,
                saveInFlightIds,
            )
        }
    }
}
