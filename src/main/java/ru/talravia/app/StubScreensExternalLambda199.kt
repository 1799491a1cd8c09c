/*
 * Bundles a coroutine scope, two backend API objects, an Android Context, a query string and
 * fifteen MutableState holders into a Function0<Unit>, so it fits any () -> Unit callback. The
 * holders are object references, so the callee gets the same state objects on every call, not
 * snapshots of their values. By contrast, query stays the string given at construction.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendReelsApi
import ru.talravia.core.network.BackendUserApi

/** Forwards the captured scope, states, APIs and context to [stubScreensContentLambda199]. */
class StubScreensExternalLambda199(
    val scope: CoroutineScope,
    val isLoading: MutableState<Boolean>,
    val errorMessage: MutableState<String?>,
    val reelsApi: BackendReelsApi,
    val query: String,
    val reels: MutableState<*>,
    val hasMore: MutableState<Boolean>,
    val selectedReel: MutableState<*>,
    val favorites: MutableState<Set<String>>,
    val page: MutableState<Int>,
    val totalPages: MutableState<Int>,
    val isRefreshing: MutableState<Boolean>,
    val likes: MutableState<Set<String>>,
    val comments: MutableState<*>,
    val shares: MutableState<Int>,
    val userApi: BackendUserApi,
    val followers: MutableState<*>,
    val following: MutableState<*>,
    val blocked: MutableState<List<String>>,
    val context: Context,
) : Function0<Unit> {
    override fun invoke() {
        // No Composer is passed here. Five holders use a star projection, so this class fixes no
        // element type for them.
        stubScreensContentLambda199(
            scope, isLoading, errorMessage, reelsApi, query,
            reels, hasMore, selectedReel, favorites, page, totalPages,
            isRefreshing, likes, comments, shares, userApi,
            followers, following, blocked, context
        )
    }
}
