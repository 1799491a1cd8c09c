package ru.talravia.app

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app as a person sees it (not part of the normal test run): the backend stand-in on a
 * free port, MainActivity at its start screen; prints the texts on screen and writes the window to
 * target/start/screen.png. `-Dtalravia.start.user=NAME` starts signed in as a new user NAME.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "ru-w390dp-h844dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        TestBackend.reset()
        System.getProperty("talravia.start.user")?.takeIf { it.isNotBlank() }?.let { TestBackend.signedInUser(it) }
        println("Backend stand-in: ${TestBackend.standIn.url}")
        AppScreen.launch().use { screen ->
            screen.waitUntil(timeoutMs = 15_000) { screen.texts().isNotEmpty() }
            repeat(20) { screen.idle() }
            println("On screen:")
            screen.texts().filter { it.isNotBlank() }.forEach { println("  $it") }
            val decor = screen.activity.window.decorView
            val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
            decor.draw(Canvas(bitmap))
            val file = File("target/start/screen.png").apply { parentFile?.mkdirs() }
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: ${file.absolutePath}")
        }
    }
}
