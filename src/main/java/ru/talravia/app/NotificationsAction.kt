/*
 * Wraps the notifications scope, three flag states, a nullable text state, two counters, the
 * notifications list state, the API and a fixed text into a no-argument callback.
 */
package ru.talravia.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendNotificationsApi

class NotificationsAction(
    val scope: CoroutineScope,
    val firstFlagState: MutableState<Boolean>,
    val secondFlagState: MutableState<Boolean>,
    val thirdFlagState: MutableState<Boolean>,
    val optionalTextState: MutableState<String?>,
    val firstCountState: MutableState<Int>,
    val text: String,
    val notificationsApi: BackendNotificationsApi,
    val notificationsState: MutableState<List<ApiNotificationRow>>,
    val secondCountState: MutableState<Int>,
) : Function0<Unit> {
    /**
     * Unlike the other callbacks here, invoke calls runNotificationsAction directly, not through
     * StubScreensKt. With no import for it, that function resolves from this package.
     */
    override fun invoke() = runNotificationsAction(
        scope,
        firstFlagState,
        secondFlagState,
        thirdFlagState,
        optionalTextState,
        firstCountState,
        text,
        notificationsApi,
        notificationsState,
        secondCountState,
    )
}
