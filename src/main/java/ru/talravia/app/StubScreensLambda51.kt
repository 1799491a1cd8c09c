/*
 * Carries a LifecycleOwner, an isActive flag, a coroutine scope, a token, three backend API
 * clients and five MutableState holders into stubScreensLambda51, which runs when this object is
 * given a DisposableEffectScope.
 */
package ru.talravia.app

import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendLiveApi
import ru.talravia.core.network.BackendStoriesApi
import ru.talravia.core.network.BackendUserApi

class StubScreensLambda51(
    val owner: LifecycleOwner,
    val isActive: Boolean,
    val scope: CoroutineScope,
    val token: String,
    val userApi: BackendUserApi,
    val isLoading: MutableState<Any?>,
    val liveApi: BackendLiveApi,
    val items: MutableState<Any?>,
    val storiesApi: BackendStoriesApi,
    val page: MutableState<Any?>,
    val query: MutableState<Any?>,
    val hasMore: MutableState<Any?>,
) : Function1<DisposableEffectScope, Any?> {
  /**
   * Unlike StubScreensLambda492, query here is a MutableState. The function therefore receives a
   * holder whose value can change after this object is built. The scope is added after the twelve
   * stored values.
   */
  override fun invoke(p: DisposableEffectScope): Any? = stubScreensLambda51(owner, isActive, scope, token, userApi, isLoading, liveApi, items, storiesApi, page, query, hasMore, p)
}
