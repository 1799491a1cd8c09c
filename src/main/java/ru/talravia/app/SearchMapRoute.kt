/*
 * Composes the search map destination. It reads viewerUserId from the back-stack entry and builds
 * six callbacks: back, create content, open a story, watch a live stream, open a profile and
 * switch a main tab. Each callback is held in its own replace group and rebuilt only when
 * navController changes or, for the ones that embed it, when viewerUserId changes. The callbacks
 * and fixed server addresses go to SearchMapScreen. Trace calls bracket the body when tracing is
 * active.
 */
package ru.talravia.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import kotlin.jvm.functions.Function4

internal class SearchMapRoute(
    private val navController: NavHostController
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override operator fun invoke(
        composable: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
        composer: Composer,
        i: Int
    ) {
        // The start and end of the trace use the same check, so the section is recorded only while
        // a trace is in progress.
        if (isTraceInProgress()) {
            traceEventStart(
                -571636704,
                i,
                -1,
                "ru.talravia.app.MainActivity.onCreate.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:520)"
            )
        }
        // A missing argument or bundle yields an empty string, and that empty id is then embedded
        // in every route built below.
        val viewerUserId = backStackEntry.arguments?.getString("viewerUserId").orEmpty()
        // Each callback is remembered in its own group and rebuilt when its captured values change
        composer.startReplaceGroup(-731311208)
        val changedInstance = composer.changedInstance(navController)
        val controller = navController
        var value = composer.rememberedValue()
        // The slot is Composer.Companion.Empty on the first composition, so the lambda is built
        // then, or again when navController is a new instance; otherwise the stored lambda is
        // reused.
        if (changedInstance || value == Composer.Companion.Empty) {
            val function0: () -> Unit = {
                controller.popBackStack()
                Unit
            }
            composer.updateRememberedValue(function0)
            value = function0
        }
        val function0 = value as () -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(-731308510)
        // `or` evaluates both checks, so viewerUserId is recorded in its slot on every pass even
        // when navController has already changed.
        val changedInstance1 = composer.changedInstance(navController) or composer.changed(viewerUserId)
        val controller1 = navController
        value = composer.rememberedValue()
        if (changedInstance1 || value == Composer.Companion.Empty) {
            // The mode is trimmed, and a blank mode falls back to "post". With viewer "u1", mode "
            // reel " and showOnMap true, the route is
            // "create/u1?mode=reel&source=map&showOnMap=true". With mode "  " and showOnMap false,
            // it is "create/u1?mode=post&source=map&showOnMap=false".
            val function2: (String, Boolean) -> Unit = { mode, showOnMap ->
                val showOnMapFlag = if (showOnMap) "true" else "false"
                val normalizedMode = mode
                    .trim()
                    .ifBlank { "post" }
                controller1.navigate(
                    "create/$viewerUserId?mode=$normalizedMode&source=map&showOnMap=$showOnMapFlag"
                )
                Unit
            }
            composer.updateRememberedValue(function2)
            value = function2
        }
        val function2 = value as (String, Boolean) -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(-731298787)
        val changedInstance2 = composer.changedInstance(navController) or composer.changed(viewerUserId)
        val controller2 = navController
        value = composer.rememberedValue()
        if (changedInstance2 || value == Composer.Companion.Empty) {
            // storyId is inserted unchanged; viewer "u1" and story "s9" give "story/u1/s9".
            val function1: (String) -> Unit = { storyId ->
                controller2.navigate("story/$viewerUserId/$storyId")
                Unit
            }
            composer.updateRememberedValue(function1)
            value = function1
        }
        val function1 = value as (String) -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(-731295136)
        val changedInstance3 = composer.changedInstance(navController) or composer.changed(viewerUserId)
        val controller3 = navController
        value = composer.rememberedValue()
        if (changedInstance3 || value == Composer.Companion.Empty) {
            // streamId "x1" with viewer "u1" navigates to "live/watch/u1/x1".
            val function12: (String) -> Unit = { streamId ->
                controller3.navigate("live/watch/$viewerUserId/" + streamId)
                Unit
            }
            composer.updateRememberedValue(function12)
            value = function12
        }
        val function12 = value as (String) -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(-731289315)
        val changedInstance4 = composer.changedInstance(navController) or composer.changed(viewerUserId)
        val controller4 = navController
        value = composer.rememberedValue()
        if (changedInstance4 || value == Composer.Companion.Empty) {
            // username "anna" with viewer "u1" navigates to "profile/u1/anna".
            val function13: (String) -> Unit = { username ->
                controller4.navigate("profile/$viewerUserId/$username")
                Unit
            }
            composer.updateRememberedValue(function13)
            value = function13
        }
        val function13X = value as (String) -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(-731283596)
        val changedInstance5 = composer.changedInstance(navController) or composer.changed(viewerUserId)
        val controller5 = navController
        value = composer.rememberedValue()
        if (changedInstance5 || value == Composer.Companion.Empty) {
            // The tab is inserted as given, so "feed" gives "main/u1?tab=feed" and an empty tab
            // gives "main/u1?tab=".
            val function14: (String) -> Unit = { tab ->
                controller5.navigate("main/$viewerUserId?tab=$tab")
                Unit
            }
            composer.updateRememberedValue(function14)
            value = function14
        }
        val function14X = value as (String) -> Unit
        composer.endReplaceGroup()
        // The arguments are positional, so their order must match SearchMapScreen's parameters:
        // the back callback comes first, followed by the create, story, live, profile and tab
        // callbacks. The three addresses are fixed strings with debug off; the trailing integers
        // are passed through unchanged.
        SearchMapScreen(
            viewerUserId,
            "https://api.sample-host.example",
            "wss://api.sample-host.example/live/ws",
            "https://web.sample-site.example",
            false,
            function0,
            function2,
            function1,
            function12,
            function13X,
            function14X,
            composer,
            28080,
            0
        )
        // This closes the section opened at the top, under the same tracing check.
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
