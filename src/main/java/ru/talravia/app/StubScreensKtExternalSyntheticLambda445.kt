/*
 * Forwards a Uri to stubScreensLambda445 together with a coroutine scope, an Android Context, a
 * BackendChatsApi, a BackendUserApi, three strings, ten MutableState holders and a LazyListState,
 * all captured once at construction. The callee's result becomes the result of invoke.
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
 * Unlike StubScreensKtExternalSyntheticLambda442, this class places state1 after userApi, so
 * state1 through state9 form one contiguous run there while state stays second.
 */
class StubScreensKtExternalSyntheticLambda445(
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
) : (Uri) -> Any {
    /**
     * Only uri varies between calls.
     */
    override fun invoke(uri: Uri): Any {
        return stubScreensLambda445(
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
            uri
        )
    }
}
