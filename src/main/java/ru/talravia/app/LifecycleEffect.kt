/*
 * Serves as the body of a DisposableEffect: given a DisposableEffectScope, it calls
 * StubScreensKt.registerLifecycleEffect and returns the DisposableEffectResult that call produces.
 * The call receives a lifecycle owner, a coroutine scope, the user, posts, events, stories and
 * live APIs, and many screen states. DisposableEffect runs this body when it enters composition or
 * its keys change. It disposes the returned result before the next run and when it leaves
 * composition. That result is therefore the hook for tearing down anything the call sets up on
 * lifecycleOwner.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendEventsApi
import ru.talravia.core.network.BackendLiveApi
import ru.talravia.core.network.BackendPostsApi
import ru.talravia.core.network.BackendStoriesApi
import ru.talravia.core.network.BackendUserApi

/**
 * Eight MutableState<Int> counters and two MutableState<Boolean> states sit side by side here. The
 * forwarded call tells them apart only by position, so constructor order and the argument order in
 * invoke must stay aligned.
 */
class LifecycleEffect(
    val lifecycleOwner: LifecycleOwner,
    val scope: CoroutineScope,
    val firstText: String,
    val userApi: BackendUserApi,
    val userState: MutableState<ApiUser?>,
    val optionalCountState: MutableState<Int?>,
    val optionalTextState: MutableState<String?>,
    val secondText: String,
    val flagState: MutableState<Boolean>,
    val context: Context,
    val firstCountState: MutableState<Int>,
    val secondCountState: MutableState<Int>,
    val thirdCountState: MutableState<Int>,
    val fourthCountState: MutableState<Int>,
    val fifthCountState: MutableState<Int>,
    val sixthCountState: MutableState<Int>,
    val notificationsState: MutableState<List<ApiNotificationRow>>,
    val seventhCountState: MutableState<Int>,
    val postsState: MutableState<List<FeedPostModel>>,
    val secondFlagState: MutableState<Boolean>,
    val eventsState: MutableState<EventsListResponse?>,
    val eighthCountState: MutableState<Int>,
    val postsApi: BackendPostsApi,
    val eventsApi: BackendEventsApi,
    val storiesApi: BackendStoriesApi,
    val liveApi: BackendLiveApi,
) : Function1<DisposableEffectScope, DisposableEffectResult> {
    /**
     * effectScope goes last. Being a DisposableEffectScope, it gives the called function access to
     * onDispose for building the returned result.
     */
    override fun invoke(
        effectScope: DisposableEffectScope,
    ) = StubScreensKt.registerLifecycleEffect(
        lifecycleOwner,
        scope,
        firstText,
        userApi,
        userState,
        optionalCountState,
        optionalTextState,
        secondText,
        flagState,
        context,
        firstCountState,
        secondCountState,
        thirdCountState,
        fourthCountState,
        fifthCountState,
        sixthCountState,
        notificationsState,
        seventhCountState,
        postsState,
        secondFlagState,
        eventsState,
        eighthCountState,
        postsApi,
        eventsApi,
        storiesApi,
        liveApi,
        effectScope,
    )
}
