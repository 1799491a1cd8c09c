package ru.talravia.app

import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Drives [MainActivity] under Robolectric through its Compose semantics tree (the compose test
 * rule needs Espresso's hamcrest, which the test class path lacks): texts on screen, clicks by
 * text, typing into a field by its label. Waits advance the main looper's clock in small steps.
 */
class AppScreen private constructor(val controller: ActivityController<MainActivity>) : AutoCloseable {
    val activity: MainActivity get() = controller.get()

    /** Every text on screen (texts, field values, content descriptions), in tree order. */
    fun texts(): List<String> = nodes(merged = false).flatMap { node ->
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map(AnnotatedString::text) +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text) +
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
    }

    /** Runs the main looper until [text] is a whole text on screen, or fails after [timeoutMs]. */
    fun waitForText(text: String, timeoutMs: Long = 10_000): AppScreen {
        waitUntil(timeoutMs, { "\"$text\" not on screen; texts: ${texts()}" }) { text in texts() }
        return this
    }

    /** Clicks the clickable element that shows [text]. */
    fun click(text: String): AppScreen {
        waitForText(text)
        val node = nodes(merged = true).first { node ->
            node.config.getOrNull(SemanticsActions.OnClick) != null && text in node.mergedTexts()
        }
        node.config[SemanticsActions.OnClick].action?.invoke()
        idle()
        return this
    }

    /** Replaces the value of the text field labelled [label] with [value]. */
    fun type(label: String, value: String): AppScreen {
        waitForText(label)
        val node = nodes(merged = true).first { node ->
            node.config.getOrNull(SemanticsActions.SetText) != null && label in node.mergedTexts()
        }
        node.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(value))
        idle()
        return this
    }

    @OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
    fun idle(): AppScreen {
        // Compose's own apply loop runs on the first test's Choreographer only; state written
        // outside composition (clicks, typing, results) is applied here, as the compose test rule does.
        Snapshot.sendApplyNotifications()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS))
        // Robolectric draws nothing, so a recomposed tree is measured and placed here, as the
        // compose test rule does.
        roots(activity.window.decorView).forEach { it.measureAndLayoutForTest() }
        shadowOf(Looper.getMainLooper()).idle()
        return this
    }

    fun waitUntil(timeoutMs: Long = 10_000, message: () -> String = { "condition not met" }, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (runCatching(condition).getOrDefault(false)) return
            check(System.currentTimeMillis() < deadline, message)
            Thread.sleep(STEP_MS / 2)
        }
    }

    override fun close() {
        runCatching { controller.pause().stop().destroy() }
    }

    private fun SemanticsNode.mergedTexts(): List<String> =
        config.getOrNull(SemanticsProperties.Text).orEmpty().map(AnnotatedString::text) +
            listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text) +
            config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    private fun nodes(merged: Boolean): List<SemanticsNode> =
        roots(activity.window.decorView).flatMap { root ->
            val owner = root.semanticsOwner
            val top = if (merged) owner.rootSemanticsNode else owner.unmergedRootSemanticsNode
            generateSequence(listOf(top)) { level -> level.flatMap { it.children }.ifEmpty { null } }.flatten().toList()
        }

    private fun roots(view: View): List<RootForTest> = when {
        view is RootForTest -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
        else -> emptyList()
    }

    companion object {
        private const val STEP_MS = 50L

        /**
         * Compose keeps one main-thread UI dispatcher, bound to the Choreographer of the first test;
         * Robolectric makes a new Choreographer per test, so each launch gets a dispatcher on it.
         */
        private fun freshUiDispatcher() {
            val dispatcher = AndroidUiDispatcher::class.java
                .getDeclaredConstructor(Choreographer::class.java, Handler::class.java)
                .apply { isAccessible = true }
                .newInstance(Choreographer.getInstance(), Handler(Looper.getMainLooper()))
            val main = AndroidUiDispatcher::class.java.getMethod("access\$getMain\$delegate\$cp").invoke(null)
            main.javaClass.getDeclaredField("_value").apply { isAccessible = true }
                .set(main, dispatcher + dispatcher.frameClock)
        }

        /** Starts MainActivity as the launcher does and lets its first frames run. */
        fun launch(): AppScreen {
            unstickComposeFrames()
            freshUiDispatcher()
            // FileProvider keeps the first test's data directory per authority; each test has its own.
            (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
                .get(null) as MutableMap<*, *>).clear()
            return AppScreen(Robolectric.buildActivity(MainActivity::class.java).setup()).idle()
        }
    }
}
