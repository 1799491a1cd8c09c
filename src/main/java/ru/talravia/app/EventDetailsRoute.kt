/*
 * Composes the event details destination. It reads viewerUserId and eventId from the back-stack
 * entry's arguments and builds two callbacks, one to go back and one to open a profile. The
 * callbacks are kept in the composer's remembered slots, so the same lambda objects survive
 * recomposition until their inputs change. Both callbacks and fixed server addresses go to
 * EventDetailsParityScreen. Trace calls bracket the whole body when a trace is being recorded.
 */
package ru.talravia.app

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import kotlin.jvm.functions.Function4

internal class EventDetailsRoute(
    private val navController: NavHostController
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override operator fun invoke(
        composable: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
        composer: Composer,
        i: Int
    ) {
        // The start and end of the trace section use the same check, so the section is emitted
        // only while tracing is active; `i` is forwarded as the trace's second argument.
        if (isTraceInProgress()) {
            traceEventStart(
                1683867105,
                i,
                -1,
                "ru.talravia.app.MainActivity.onCreate.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:552)"
            )
        }
        // A missing argument or a missing arguments bundle becomes an empty string rather than
        // null.
        val viewerUserId = backStackEntry.arguments?.getString("viewerUserId").orEmpty()
        // Only eventId is URL-decoded, so an encoded "a%20b" arrives as "a b"; an absent id
        // decodes to an empty string.
        val eventId = Uri.decode(backStackEntry.arguments?.getString("eventId").orEmpty())
        // Each callback is remembered in its own group and rebuilt when its captured values change
        composer.startReplaceGroup(-731244008)
        val changedInstance = composer.changedInstance(navController)
        val controller = navController
        var value = composer.rememberedValue()
        // rememberedValue returns Composer.Companion.Empty on the first composition, so the lambda
        // is built then, and again whenever navController is a different instance; otherwise the
        // stored lambda is reused.
        if (changedInstance || value == Composer.Companion.Empty) {
            val obj: () -> Unit = {
                controller.popBackStack()
                Unit
            }
            composer.updateRememberedValue(obj)
            value = obj
        }
        val function0 = value as () -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(-731241411)
        // `or` evaluates both checks every time, so changed(viewerUserId) always records the
        // current id in its slot; with viewerUserId "u1", username "anna" navigates to
        // "profile/u1/anna".
        val changedInstance1 = composer.changedInstance(navController) or composer.changed(viewerUserId)
        val controller1 = navController
        value = composer.rememberedValue()
        if (changedInstance1 || value == Composer.Companion.Empty) {
            val function1: (String) -> Unit = { username ->
                controller1.navigate("profile/$viewerUserId/$username")
                Unit
            }
            composer.updateRememberedValue(function1)
            value = function1
        }
        val function1 = value as (String) -> Unit
        composer.endReplaceGroup()
        // The API, live WebSocket and public web base addresses are passed as fixed strings with
        // debug off; the trailing integer is handed to the screen unchanged.
        EventDetailsParityScreen(
            viewerUserId,
            eventId,
            "https://api.sample-host.example",
            "wss://api.sample-host.example/live/ws",
            "https://web.sample-site.example",
            false,
            function0,
            function1,
            composer,
            224640
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
