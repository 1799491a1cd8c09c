/*
 * Captures a list-state flag, coroutine scope, posts API, token, an Int and several MutableState
 * holders. A no-argument invoke forwards them all to stubScreensAction276.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlin.jvm.functions.Function0
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendPostsApi

class StubScreensLambda276(
    private val listState: State<Boolean>,
    private val scope: CoroutineScope,
    private val hasMore: MutableState<Boolean>,
    private val headAuthor: MutableState<String>,
    private val caption: MutableState<String>,
    private val refreshTick: MutableState<Int>,
    private val postError: MutableState<String?>,
    private val loadingMore: MutableState<Boolean>,
    private val postsApi: BackendPostsApi,
    private val cid: Int,
    private val region: MutableState<String>,
    private val userError: Context,
    private val jwt: String,
  ) : Function0<Unit> {
  /**
   * No argument arrives at call time, so every input is fixed when the instance is built.
   * listState is a read-only State, while the MutableState fields are the creator's own objects,
   * so any write through them reaches it.
   */
  override fun invoke() {
    stubScreensAction276(
        listState,
        scope,
        hasMore,
        headAuthor,
        caption,
        refreshTick,
        postError,
        loadingMore,
        postsApi,
        cid,
        region,
        userError,
        jwt,
    )
  }
}
