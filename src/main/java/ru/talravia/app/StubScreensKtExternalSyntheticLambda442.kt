/*
 * Routes a Uri given to the function into stubScreensLambda442 along with a coroutine scope, ten
 * MutableState holders, an Android Context, a BackendChatsApi, a BackendUserApi, three strings and
 * a LazyListState. The constructor only stores these references, and nothing runs until invoke.
 */
package ru.talravia.app

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendUserApi

/**
 * Field order differs from StubScreensKtExternalSyntheticLambda445 only in that state1 sits
 * between context and api here. Each class must keep its own order to match its target function,
 * because the call is positional.
 */
class StubScreensKtExternalSyntheticLambda442(
    private val scope: CoroutineScope,
    private val state: MutableState<Any?>,
    private val context: Context,
    private val state1: MutableState<Any?>,
    private val api: BackendChatsApi,
    private val text: String,
    private val text1: String,
    private val text2: String,
    private val userApi: BackendUserApi,
    private val state2: MutableState<Any?>,
    private val state3: MutableState<Any?>,
    private val state4: MutableState<Any?>,
    private val state5: MutableState<Any?>,
    private val state6: MutableState<Any?>,
    private val state7: MutableState<Any?>,
    private val state8: MutableState<Any?>,
    private val state9: MutableState<Any?>,
    private val listState: LazyListState,
) : (Uri) -> Any {
    /**
     * The uri is appended after listState as the final argument.
     */
    override fun invoke(uri: Uri): Any {
        return stubScreensLambda442(
            scope,
            state,
            context,
            state1,
            api,
            text,
            text1,
            text2,
            userApi,
            state2,
            state3,
            state4,
            state5,
            state6,
            state7,
            state8,
            state9,
            listState,
            uri
        )
    }
}
