/*
 * Wraps a coroutine scope, a token, a Context, four backend API clients and twenty-seven
 * MutableState holders into a function that takes no input. Every value stubScreensLambda52 needs
 * must therefore be captured when this object is built, because invoke adds nothing of its own.
 * The holders are shared references, so values written through them remain visible to any other
 * code that holds the same MutableState objects.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendLiveApi
import ru.talravia.core.network.BackendPostsApi
import ru.talravia.core.network.BackendStoriesApi
import ru.talravia.core.network.BackendUserApi

/**
 * The MutableState references are fixed at construction, but their values are not. The function
 * can read whatever the values are at the moment of the call.
 */
class StubScreensLambda52(
    val scope: CoroutineScope,
    val isLoading: MutableState<Any?>,
    val items: MutableState<Any?>,
    val page: MutableState<Any?>,
    val query: MutableState<Any?>,
    val hasMore: MutableState<Any?>,
    val selected: MutableState<Any?>,
    val token: String,
    val userApi: BackendUserApi,
    val visible: MutableState<Any?>,
    val postsApi: BackendPostsApi,
    val isRefreshing: MutableState<Any?>,
    val error: MutableState<Any?>,
    val expanded: MutableState<Any?>,
    val scrollPosition: MutableState<Any?>,
    val loaded: MutableState<Any?>,
    val counter: MutableState<Any?>,
    val liked: MutableState<Any?>,
    val followed: MutableState<Any?>,
    val muted: MutableState<Any?>,
    val sent: MutableState<Any?>,
    val draft: MutableState<Any?>,
    val saved: MutableState<Any?>,
    val reported: MutableState<Any?>,
    val pending: MutableState<Any?>,
    val context: Context,
    val pinned: MutableState<Any?>,
    val blocked: MutableState<Any?>,
    val liveApi: BackendLiveApi,
    val shared: MutableState<Any?>,
    val storiesApi: BackendStoriesApi,
    val archived: MutableState<Any?>,
    val starred: MutableState<Any?>,
    val hidden: MutableState<Any?>,
) : Function0<Any?> {
  /**
   * Thirty-four stored values are forwarded in declaration order. Repeated calls reuse the same
   * holders, so anything one call writes into them is what the next call starts from.
   */
  override fun invoke(): Any? = stubScreensLambda52(scope, isLoading, items, page, query, hasMore, selected, token, userApi, visible, postsApi, isRefreshing, error, expanded, scrollPosition, loaded, counter, liked, followed, muted, sent, draft, saved, reported, pending, context, pinned, blocked, liveApi, shared, storiesApi, archived, starred, hidden)
}
