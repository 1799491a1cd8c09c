/*
 * Turns a posts-related action into a no-argument function: it stores a coroutine scope, nine
 * state holders, the posts and user APIs and one string, and invoke passes them to runPostsAction.
 */
package ru.talravia.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendPostsApi
import ru.talravia.core.network.BackendUserApi

/** Action callback using the posts and user APIs with the captured state. */
class PostsActionLambda(
    val scope: CoroutineScope,
    val state: MutableState<*>,
    val state1: MutableState<*>,
    val postsApi: BackendPostsApi,
    val text: String,
    val state2: MutableState<*>,
    val state3: MutableState<*>,
    val state4: MutableState<*>,
    val state5: MutableState<*>,
    val state6: MutableState<*>,
    val userApi: BackendUserApi,
    val state7: MutableState<*>,
    val state8: MutableState<*>
) : Function0<Any?> {

    /**
     * Returns runPostsAction's result; the same stored references are reused on every call.
     */
    override fun invoke(): Any? {
        return runPostsAction(scope, state, state1, postsApi, text, state2, state3, state4, state5, state6, userApi, state7, state8)
    }
}
