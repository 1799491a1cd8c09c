/*
 * Adapts a Boolean outcome into a call of stubScreensLambda446, which also receives an Android
 * Context, a coroutine scope, eleven MutableState holders, a BackendChatsApi, a BackendUserApi,
 * three strings and a LazyListState stored at construction.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendUserApi

/**
 * Context comes first here, before scope, which is not the order used by
 * StubScreensKtExternalSyntheticLambda442, 445 and 447. The target function's parameter order, not
 * the other classes, decides where each field goes.
 */
class StubScreensKtExternalSyntheticLambda446(
    private val context: Context,
    private val scope: CoroutineScope,
    private val state: MutableState<Any?>,
    private val state1: MutableState<Any?>,
    private val state2: MutableState<Any?>,
    private val api: BackendChatsApi,
    private val text: String,
    private val text1: String,
    private val text2: String,
    private val userApi: BackendUserApi,
    private val state3: MutableState<Any?>,
    private val state4: MutableState<Any?>,
    private val state5: MutableState<Any?>,
    private val state6: MutableState<Any?>,
    private val state7: MutableState<Any?>,
    private val state8: MutableState<Any?>,
    private val state9: MutableState<Any?>,
    private val state10: MutableState<Any?>,
    private val listState: LazyListState,
) : (Boolean) -> Any {
    /**
     * result is the last argument, after listState.
     */
    override fun invoke(result: Boolean): Any {
        return stubScreensLambda446(
            context,
            scope,
            state,
            state1,
            state2,
            api,
            text,
            text1,
            text2,
            userApi,
            state3,
            state4,
            state5,
            state6,
            state7,
            state8,
            state9,
            state10,
            listState,
            result
        )
    }
}
