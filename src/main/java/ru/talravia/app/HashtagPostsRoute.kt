/*
 * Composes the hashtag posts destination. It reads the viewer id and the URL-decoded hashtag from
 * the back-stack entry. It then builds six navigation callbacks, covering back, profile, reel,
 * post likes, post comments and private chat. Each callback sits in its own replace group and is
 * rebuilt only when navController, or the viewer id it embeds, changes. The callbacks go to
 * HashtagPostsStubScreen together with the endpoints currently held by BackendEndpoints.active.
 * HashtagScreen runs this route for the entry being composed.
 */
package ru.talravia.app

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import kotlin.jvm.functions.Function4
import ru.talravia.core.network.BackendEndpoints

internal class HashtagPostsRoute(
    private val navController: NavHostController
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override operator fun invoke(
        composable: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
        composer: Composer,
        i: Int
    ) {
        // The start and end of the trace section use the same check, so they pair up only while
        // tracing is active.
        if (isTraceInProgress()) {
            traceEventStart(
                1467826783,
                i,
                -1,
                "ru.talravia.app.MainActivity.onCreate.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:488)"
            )
        }
        val viewerUserId = backStackEntry.arguments?.getString("viewerUserId").orEmpty()
        // The hashtag is URL-decoded and viewerUserId is not; a missing argument gives an empty
        // string, and decoding that stays empty.
        val hashtag = Uri.decode(backStackEntry.arguments?.getString("hashtag").orEmpty())
        // Each callback is remembered in its own group and rebuilt when its captured values change
        composer.startReplaceGroup(-731366856)
        val changedInstance = composer.changedInstance(navController)
        var value = composer.rememberedValue()
        // The lambda is created on the first composition, when the slot is
        // Composer.Companion.Empty, or when navController is a different instance. Otherwise the
        // stored lambda is returned, so the screen receives the same object on every
        // recomposition.
        if (changedInstance || value == Composer.Companion.Empty) {
            val onBack: () -> Unit = {
                navController.popBackStack()
                Unit
            }
            composer.updateRememberedValue(onBack)
            value = onBack
        }
        val onBack = value as () -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(-731364259)
        // `or` runs both checks unconditionally, so changed(viewerUserId) stores the current id
        // each pass and the slot layout stays the same; with "u1", username "anna" leads to
        // "profile/u1/anna".
        val changedInstance1 = composer.changedInstance(navController) or composer.changed(viewerUserId)
        value = composer.rememberedValue()
        if (changedInstance1 || value == Composer.Companion.Empty) {
            val onOpenProfile: (String) -> Unit = { username ->
                navController.navigate("profile/$viewerUserId/" + username)
                Unit
            }
            composer.updateRememberedValue(onOpenProfile)
            value = onOpenProfile
        }
        val onOpenProfile = value as (String) -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(-731358708)
        // Only navController is checked because the reel route does not embed viewerUserId; reelId
        // "r7" navigates to "reel/r7".
        val changedInstance2 = composer.changedInstance(navController)
        value = composer.rememberedValue()
        if (changedInstance2 || value == Composer.Companion.Empty) {
            val onOpenReel: (String) -> Unit = { reelId ->
                navController.navigate("reel/$reelId")
                Unit
            }
            composer.updateRememberedValue(onOpenReel)
            value = onOpenReel
        }
        val onOpenReel = value as (String) -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(-731355428)
        val changedInstance3 = composer.changedInstance(navController) or composer.changed(viewerUserId)
        value = composer.rememberedValue()
        if (changedInstance3 || value == Composer.Companion.Empty) {
            // With viewerUserId "u1", postId "p1" goes to "post/u1/likes/p1"; the comments
            // callback below builds "post/u1/comments/p1" with the same keys.
            val onOpenPostLikes: (String) -> Unit = { postId ->
                navController.navigate("post/$viewerUserId/likes/" + postId)
                Unit
            }
            composer.updateRememberedValue(onOpenPostLikes)
            value = onOpenPostLikes
        }
        val onOpenPostLikes = value as (String) -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(-731349569)
        val changedInstance4 = composer.changedInstance(navController) or composer.changed(viewerUserId)
        value = composer.rememberedValue()
        if (changedInstance4 || value == Composer.Companion.Empty) {
            val onOpenPostComments: (String) -> Unit = { postId ->
                navController.navigate("post/$viewerUserId/comments/" + postId)
                Unit
            }
            composer.updateRememberedValue(onOpenPostComments)
            value = onOpenPostComments
        }
        val onOpenPostComments = value as (String) -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(-731343626)
        val changedInstance5 = composer.changedInstance(navController) or composer.changed(viewerUserId)
        value = composer.rememberedValue()
        if (changedInstance5 || value == Composer.Companion.Empty) {
            // Takes two ids in order, chat then peer: chatId "c1" and peerUserId "u2" with viewer
            // "u1" give "chat/private/u1/c1/u2".
            val onOpenPrivateChat: (String, String) -> Unit = { chatId, peerUserId ->
                navController.navigate("chat/private/$viewerUserId/$chatId/$peerUserId")
                Unit
            }
            composer.updateRememberedValue(onOpenPrivateChat)
            value = onOpenPrivateChat
        }
        val onOpenPrivateChat = value as (String, String) -> Unit
        composer.endReplaceGroup()
        // The endpoint values are read from BackendEndpoints.active on every composition, and
        // debug is off; the two trailing integers are passed to the screen unchanged.
        HashtagPostsStubScreen(
            viewerUserId,
            hashtag,
            BackendEndpoints.active.apiBaseUrl,
            BackendEndpoints.active.liveWebSocketBaseUrl,
            BackendEndpoints.active.publicWebBaseUrl,
            false,
            onBack,
            onOpenProfile,
            onOpenReel,
            onOpenPostLikes,
            onOpenPostComments,
            onOpenPrivateChat,
            composer,
            224640,
            0
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}

/**
 * The `hashtag/{viewerUserId}/{hashtag}` route: runs [HashtagPostsRoute] for the entry being
 * composed, with this composition's composer.
 */
@Composable
internal fun AnimatedContentScope.HashtagScreen(navController: NavHostController) {
    // This entry supplies the viewerUserId and hashtag arguments that invoke reads.
    val backStackEntry = currentRouteEntry()
    // A new route object is made on each recomposition, but the callbacks stay stable because they
    // live in the composer's slots keyed on navController and viewerUserId. The value 0 is passed
    // as `i`, which only reaches the trace call.
    HashtagPostsRoute(navController).invoke(this, backStackEntry, currentComposer, 0)
}
