/*
 * Takes an ActivityResult, the androidx activity-result type that carries a result code and an
 * optional data Intent, and passes it last to stubScreensLambda447. The other arguments are a
 * coroutine scope, ten MutableState holders, an Android Context, chats and user APIs, three
 * strings and a LazyListState, all captured at construction.
 */
package ru.talravia.app

import android.content.Context
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendUserApi

/**
 * Fields follow the same order as StubScreensKtExternalSyntheticLambda445, so the two share a
 * layout and differ only in the input type, ActivityResult instead of Uri.
 */
class StubScreensKtExternalSyntheticLambda447(
    private val scope: CoroutineScope,
    private val state: MutableState<Any?>,
    private val context: Context,
    private val api: BackendChatsApi,
    private val text: String,
    private val text1: String,
    private val text2: String,
    private val userApi: BackendUserApi,
    private val state1: MutableState<Any?>,
    private val state2: MutableState<Any?>,
    private val state3: MutableState<Any?>,
    private val state4: MutableState<Any?>,
    private val state5: MutableState<Any?>,
    private val state6: MutableState<Any?>,
    private val state7: MutableState<Any?>,
    private val state8: MutableState<Any?>,
    private val state9: MutableState<Any?>,
    private val listState: LazyListState,
) : (ActivityResult) -> Any {
    override fun invoke(result: ActivityResult): Any {
        return stubScreensLambda447(
            scope,
            state,
            context,
            api,
            text,
            text1,
            text2,
            userApi,
            state1,
            state2,
            state3,
            state4,
            state5,
            state6,
            state7,
            state8,
            state9,
            listState,
            result
        )
    }
}
