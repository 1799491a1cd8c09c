/*
 * Packs the state holders, API clients and a fixed text for an account-data action into an object
 * called with no arguments, for example as a click handler. Calling it passes every captured
 * value, in declaration order, to StubScreensKt.runAccountDataAction.
 */
package ru.talravia.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendNotificationsApi
import ru.talravia.core.network.BackendPostsApi
import ru.talravia.core.network.BackendUserApi

class AccountDataAction(
    val scope: CoroutineScope,
    val userState: MutableState<ApiUser?>,
    val optionalCountState: MutableState<Int?>,
    val flagState: MutableState<Boolean>,
    val optionalTextState: MutableState<String?>,
    val firstCountState: MutableState<Int>,
    val secondCountState: MutableState<Int>,
    val text: String,
    val userApi: BackendUserApi,
    val timeState: MutableState<Long>,
    val notificationsApi: BackendNotificationsApi,
    val thirdCountState: MutableState<Int>,
    val fourthCountState: MutableState<Int>,
    val fifthCountState: MutableState<Int>,
    val sixthCountState: MutableState<Int>,
    val postsApi: BackendPostsApi,
) : Function0<Unit> {
    /**
     * The order must match runAccountDataAction's parameters. Six arguments are MutableState<Int>
     * counters, so swapping two would still compile but update the wrong counter.
     */
    override fun invoke() = StubScreensKt.runAccountDataAction(
        scope,
        userState,
        optionalCountState,
        flagState,
        optionalTextState,
        firstCountState,
        secondCountState,
        text,
        userApi,
        timeState,
        notificationsApi,
        thirdCountState,
        fourthCountState,
        fifthCountState,
        sixthCountState,
        postsApi,
    )
}
