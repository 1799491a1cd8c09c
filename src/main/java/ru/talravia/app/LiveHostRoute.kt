package ru.talravia.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import kotlin.jvm.functions.Function4

internal class LiveHostRoute(
    private val navController: NavHostController
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override operator fun invoke(
        composable: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
        composer: Composer,
        i: Int
    ) {
        if (isTraceInProgress()) {
            traceEventStart(
                -355596382,
                i,
                -1,
                "ru.talravia.app.MainActivity.onCreate.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:590)"
            )
        }
        val viewerUserId = backStackEntry.arguments?.getString("viewerUserId").orEmpty()
        val title = backStackEntry.arguments?.getString("title").orEmpty()
        val surface = backStackEntry.arguments?.getString("surface").orEmpty()
        // A missing or non-numeric coordinate becomes null. For example, "55.75" gives 55.75,
        // while "" or "abc" gives null.
        val lat = backStackEntry.arguments?.getString("lat").orEmpty().toDoubleOrNull()
        val lng = backStackEntry.arguments?.getString("lng").orEmpty().toDoubleOrNull()
        // The comparison ignores case, so "map", "Map" and "MAP" all count as opened from the map.
        val openedFromMap = surface.equals("map", true)
        // Each callback is remembered in its own group and rebuilt when its captured values change
        composer.startReplaceGroup(-731162312)
        val changedInstance = composer.changedInstance(navController)
        val controller = navController
        var value = composer.rememberedValue()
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
        composer.startReplaceGroup(-731159638)
        // viewerUserId is part of the key because the host route embeds it.
        val changedInstance1 = composer.changedInstance(navController) or composer.changed(viewerUserId)
        val controller1 = navController
        value = composer.rememberedValue()
        if (changedInstance1 || value == Composer.Companion.Empty) {
            // The pop comes before the navigate, so the preview is replaced by the host screen and
            // back does not return to it. In the reverse order, the pop would remove the host
            // screen that was just pushed.
            val function1: (String) -> Unit = { startedStreamId ->
                controller1.popBackStack()
                controller1.navigate("live/host/$viewerUserId/" + startedStreamId)
                Unit
            }
            composer.updateRememberedValue(function1)
            value = function1
        }
        val function1 = value as (String) -> Unit
        composer.endReplaceGroup()
        LiveHostPreviewScreen(
            viewerUserId,
            title,
            openedFromMap,
            lat,
            lng,
            "https://api.sample-host.example",
            "wss://api.sample-host.example/live/ws",
            "https://web.sample-site.example",
            false,
            function0,
            function1,
            composer,
            115015680,
            0
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
