/*
 * Observes lifecycle events. Each event is sent, with its owner, to stubScreensLambda492 together
 * with a coroutine scope, a token, a query, a Context, five backend API clients and sixteen
 * MutableState holders. The observer receives nothing until it is added to a Lifecycle. From then
 * on it gets one call for each state change until it is removed. The holders are passed by
 * reference, so any value the function writes into them can be seen by other readers of the same
 * holders.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendEventsApi
import ru.talravia.core.network.BackendLiveApi
import ru.talravia.core.network.BackendPostsApi
import ru.talravia.core.network.BackendStoriesApi
import ru.talravia.core.network.BackendUserApi

class StubScreensLambda492(
    val scope: CoroutineScope,
    val token: String,
    val userApi: BackendUserApi,
    val isLoading: MutableState<Any?>,
    val items: MutableState<Any?>,
    val page: MutableState<Any?>,
    val query: String,
    val hasMore: MutableState<Any?>,
    val context: Context,
    val isRefreshing: MutableState<Any?>,
    val error: MutableState<Any?>,
    val selected: MutableState<Any?>,
    val visible: MutableState<Any?>,
    val expanded: MutableState<Any?>,
    val scrollPosition: MutableState<Any?>,
    val loaded: MutableState<Any?>,
    val counter: MutableState<Any?>,
    val liked: MutableState<Any?>,
    val followed: MutableState<Any?>,
    val muted: MutableState<Any?>,
    val sent: MutableState<Any?>,
    val postsApi: BackendPostsApi,
    val eventsApi: BackendEventsApi,
    val storiesApi: BackendStoriesApi,
    val liveApi: BackendLiveApi,
) : LifecycleEventObserver {
  /**
   * owner and event are appended after the twenty-five stored values. query is a plain String here
   * and is fixed when the observer is built, so later changes to a query elsewhere do not reach
   * this observer.
   */
  override fun onStateChanged(owner: LifecycleOwner, event: Lifecycle.Event) = stubScreensLambda492(scope, token, userApi, isLoading, items, page, query, hasMore, context, isRefreshing, error, selected, visible, expanded, scrollPosition, loaded, counter, liked, followed, muted, sent, postsApi, eventsApi, storiesApi, liveApi, owner, event)
}
