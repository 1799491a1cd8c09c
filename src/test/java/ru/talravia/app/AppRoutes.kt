package ru.talravia.app

import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.arch.core.internal.SafeIterableMap
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.LifecycleRegistry
import androidx.navigation.NavController

/**
 * The NavController of MainActivity's graph: the NavHost hands it the activity as lifecycle owner,
 * so it is found among the activity's lifecycle observers. Lets a test open a route as the app's
 * own buttons do, when the screen holding that button belongs to another area.
 */
internal fun AppScreen.navController(): NavController {
    val registry = activity.lifecycle as LifecycleRegistry
    val observers = LifecycleRegistry::class.java.getDeclaredField("observerMap").apply { isAccessible = true }
        .get(registry) as SafeIterableMap<*, *>
    val found = observers.mapNotNull { entry ->
        entry.key!!.javaClass.declaredFields.firstOrNull { NavController::class.java.isAssignableFrom(it.type) }
            ?.apply { isAccessible = true }?.get(entry.key) as NavController?
    }
    return found.first()
}

/**
 * Opens [route] in MainActivity's graph once the start has settled (the graph may still be set
 * again during the first frames, which puts its start destination back) and lets the screen compose.
 */
internal fun AppScreen.open(route: String): AppScreen {
    val head = route.substringBefore('/')
    repeat(40) { idle() }
    waitUntil {
        val nav = navController()
        if (nav.currentBackStackEntry?.destination?.route?.startsWith(head) != true) nav.navigate(route)
        repeat(10) { idle() }
        nav.currentBackStackEntry?.destination?.route?.startsWith(head) == true
    }
    return idle()
}

/**
 * Compose keeps one frame dispatcher (AndroidUiDispatcher.Main) for the whole JVM, holding the
 * Choreographer of the first test; Robolectric clears the main looper between tests, which can drop
 * a frame that dispatcher and Choreographer still count as scheduled, so no later recomposition
 * runs. Clearing those flags before a launch lets frames be scheduled again.
 */
internal fun unstickComposeFrames() {
    val dispatcher = androidx.compose.ui.platform.AndroidUiDispatcher.Main[kotlin.coroutines.ContinuationInterceptor]!!
    listOf("scheduledTrampolineDispatch", "scheduledFrameDispatch").forEach { name ->
        dispatcher.javaClass.getDeclaredField(name).apply { isAccessible = true }.setBoolean(dispatcher, false)
    }
    val choreographer = (dispatcher as androidx.compose.ui.platform.AndroidUiDispatcher).choreographer
    android.view.Choreographer::class.java.getDeclaredField("mFrameScheduled").apply { isAccessible = true }.setBoolean(choreographer, false)
}

/**
 * Clicks [text] in the topmost window showing it: dialogs and sheets too, which AppScreen doesn't
 * read; with [inActivity], in the activity's own window. Only a node's own text matches, not an
 * icon's description.
 */
internal fun AppScreen.clickInWindows(text: String, inActivity: Boolean = false, timeoutMs: Long = 10_000) {
    fun node(): SemanticsNode? {
        @Suppress("UNCHECKED_CAST")
        val views = WindowManagerGlobal::class.java.getDeclaredField("mViews").apply { isAccessible = true }
            .get(WindowManagerGlobal.getInstance()) as List<View>
        fun roots(view: View): List<RootForTest> = when (view) {
            is RootForTest -> listOf(view)
            is ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
            else -> emptyList()
        }
        return views.filter { (it === activity.window.decorView) == inActivity }.reversed().flatMap(::roots).flatMap { root ->
            generateSequence(listOf(root.semanticsOwner.rootSemanticsNode)) { level -> level.flatMap { it.children }.ifEmpty { null } }.flatten()
        }.firstOrNull { node ->
            node.config.getOrNull(SemanticsActions.OnClick) != null &&
                node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text }
        }
    }
    waitUntil(timeoutMs) { node() != null }
    node()!!.config[SemanticsActions.OnClick].action?.invoke()
    idle()
}

/** Every semantics node of the activity's window, in tree order. */
internal fun AppScreen.activityNodes(): List<SemanticsNode> {
    fun roots(view: View): List<RootForTest> = when (view) {
        is RootForTest -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
        else -> emptyList()
    }
    return roots(activity.window.decorView).flatMap { root ->
        generateSequence(listOf(root.semanticsOwner.rootSemanticsNode)) { level -> level.flatMap { it.children }.ifEmpty { null } }.flatten()
    }
}

/** The clickable elements of the activity's window that show no text (grid tiles, icon tabs), in tree order. */
internal fun AppScreen.untitledClickables(): List<SemanticsNode> {
    return activityNodes().filter { node ->
        SemanticsActions.OnClick in node.config && node.config.getOrNull(SemanticsProperties.Text).isNullOrEmpty() &&
            node.config.getOrNull(SemanticsProperties.ContentDescription).isNullOrEmpty()
    }
}
