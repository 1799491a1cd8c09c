package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendPostsApi
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.FeedPostPreview
import ru.talravia.core.network.PublicUserSummary

/**
 * Loads the signed-in user's own profile ([userId] seen by itself); [profileState] is left empty
 * on success and holds the message to show otherwise.
 */
internal suspend fun loadProfile(
    userApi: BackendUserApi,
    userId: String,
    profile: MutableState<PublicUserSummary?>,
    profileState: MutableState<String>,
    context: Context,
    posts: MutableState<List<FeedPostPreview>>,
) {
    val resolvedUserId = androidx.compose.runtime.mutableStateOf<String?>(userId.trim())
    loadProfile(userApi, userId, userId, resolvedUserId, profile, profileState, context, posts)
}

/** Loads page [page] of the signed-in user's own posts; [reset] replaces the list, otherwise the page is appended. */
internal suspend fun loadPosts(
    postsApi: BackendPostsApi,
    userId: String,
    posts: MutableState<List<FeedPostPreview>>,
    currentPage: MutableState<Int>,
    isLastPage: MutableState<Boolean>,
    postsState: MutableState<String>,
    context: Context,
    profile: MutableState<PublicUserSummary?>,
    page: Int,
    reset: Boolean,
) {
    val resolvedUserId = androidx.compose.runtime.mutableStateOf<String?>(userId.trim())
    loadPosts(postsApi, userId, BackendUserApi(postsApi.endpoints, false), resolvedUserId, posts, postsState, currentPage, isLastPage, context, profile, page, reset)
}
