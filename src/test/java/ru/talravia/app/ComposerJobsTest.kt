/*
 * Runs the composer end to end in Robolectric. Each test launches the app, opens the create route
 * for the signed-in user, supplies media through a gallery result, the camera or retriever
 * shadows, publishes, and then checks the outcome through BackendPostsApi or BackendStoriesApi.
 * setUp resets the backend, calls unstickComposeFrames and signs in before every test, so me and
 * the posts getter refer to that fresh user. pick answers the gallery's activity request with a
 * Uri, press sends raw touch events for gestures that semantics actions cannot trigger, and
 * semanticsNodes flattens every Compose root's tree for lookups.
 */
package ru.talravia.app

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import ru.talravia.core.network.BackendEndpoints
import ru.talravia.core.network.BackendPostsApi
import ru.talravia.core.network.BackendStoriesApi

/** The composer's jobs from the app's start: a post, a story, the draft saved, the hand-over to a live. */
@RunWith(RobolectricTestRunner::class)
class ComposerJobsTest {
    /**
     * Assigned in setUp; reading it before then throws.
     */
    private lateinit var me: String

    @Before
    fun setUp() {
        // The reset comes first, so the signed-in user below is created on an empty backend.
        TestBackend.reset()
        unstickComposeFrames()
        me = TestBackend.signedInUser()
    }

    /**
     * A getter, so the backend URL is read on each use rather than fixed when the class is
     * constructed.
     */
    private val endpoints get() = BackendEndpoints.fromRaw(TestBackend.standIn.url)

    /**
     * Queries the server on every read, which lets the waitUntil blocks poll it until the post
     * arrives.
     */
    private val posts get() = runBlocking { BackendPostsApi(endpoints, false).getUserPosts(me).getOrThrow().posts }

    /** A photo the run provides, handed to the composer as the gallery picker would. */
    private fun AppScreen.pickPhoto(): AppScreen {
        val file = File.createTempFile("photo", ".jpg")
        // A 40x30 bitmap is written as a quality-90 JPEG into a temp file, so the composer
        // receives a real decodable image.
        val bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return pick(Uri.fromFile(file))
    }

    /** Hands [uri] to the composer as the gallery picker would. */
    private fun AppScreen.pick(uri: Uri): AppScreen {
        click("Галерея")
        // The gallery button must have started an activity for result; its request is answered
        // with RESULT_OK and an intent whose data is uri.
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        return idle()
    }

    /**
     * Presses and releases, after [holdMs], the [index]th element showing or described as [text] with
     * touch events to the window: AppScreen clicks through semantics actions, which a pointerInput
     * gesture lacks.
     */
    private fun AppScreen.press(text: String, index: Int = 0, holdMs: Long = 0): AppScreen {
        // Matches text against both content descriptions and texts in the unmerged tree, so icons
        // that have only a description are found. index selects among the matches in tree order.
        val node = semanticsNodes(merged = false).filter { node -> text in node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() + node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }[index]
        val center = node.boundsInWindow.center
        // Both events share one down time, so they form a single gesture.
        val down = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { action ->
            activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, center.x, center.y, 0))
            // After DOWN the loop idles until holdMs of wall-clock time has passed, and after UP
            // it idles once, since do-while runs at least once. With holdMs = 400 the press lasts
            // at least 400 ms.
            val until = System.currentTimeMillis() + if (action == MotionEvent.ACTION_DOWN) holdMs else 0
            do idle() while (System.currentTimeMillis() < until)
        }
        return this
    }

    /** Every semantics node of the activity's window, of the merged or the unmerged tree. */
    private fun AppScreen.semanticsNodes(merged: Boolean): List<SemanticsNode> {
        fun roots(view: View): List<RootForTest> = if (view is RootForTest) listOf(view) else if (view is ViewGroup) (0 until view.childCount).flatMap { roots(view.getChildAt(it)) } else emptyList()
        return roots(activity.window.decorView).flatMap { root ->
            val top = if (merged) root.semanticsOwner.rootSemanticsNode else root.semanticsOwner.unmergedRootSemanticsNode
            generateSequence(listOf(top)) { level -> level.flatMap { it.children }.ifEmpty { null } }.flatten()
        }
    }

    @Test
    fun aPostIsPublishedWithItsCaptionAndLocationLessDefaults() {
        AppScreen.launch().use { screen ->
            screen.waitForText("Профиль").open("create/$me")
            screen.waitForText("Публикация").click("Далее")
            screen.waitForText("Выберите фото или видео")
            // The crop screen is opened and then cancelled, so the photo goes on uncropped.
            screen.pickPhoto().click("Обрезать").click("Отменить").click("Далее")
            screen.type("Описание", "Sunny day").click("Создать")
            screen.waitUntil(10_000, { screen.texts().toString() }) { posts.isNotEmpty() }
            // The stored description is exactly the typed caption, with one post in total.
            assertEquals(listOf("Sunny day"), posts.map { it.description })
            // The composer (its caption field gone) closes back to the feed, which holds the author's own posts.
            screen.waitUntil(10_000, { screen.texts().toString() }) { screen.texts().let { "Описание" !in it && "Sunny day" in it } }
        }
    }

    @Test
    fun aPhotoTakenWithTheCameraStageIsPublished() {
        // The camera permission is granted before launch.
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.CAMERA)
        AppScreen.launch().use { screen ->
            screen.waitForText("Профиль").open("create/$me")
            // A tap on the capture button takes a photo (the camera stand-in writes a grey JPEG).
            screen.click("Камера").press("Снять").waitForText("Рисовать")
            screen.click("Далее").click("Создать")
            screen.waitUntil { posts.isNotEmpty() }
            assertEquals(listOf("image"), posts.single().mediaTypes)
        }
    }

    @Test
    fun aVideoRecordedWithALongPressIsPublished() {
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.CAMERA)
        // The camera stand-in's recording is a copy of this clip (an empty one is not published).
        val clip = File.createTempFile("recorded", ".mp4").apply { writeBytes(byteArrayOf(0, 0, 0, 24)) }
        // The clip's path is handed over through a system property, which finally clears so later
        // tests do not inherit it.
        System.setProperty("talravia.camera.video", clip.path)
        try {
            AppScreen.launch().use { screen ->
                screen.waitForText("Профиль").open("create/$me")
                // Held past the 220 ms of a tap, the capture button records until it is released.
                screen.click("Камера").press("Снять", holdMs = 400).waitForText("Обложка")
                screen.click("Далее").click("Создать")
                screen.waitUntil { posts.isNotEmpty() }
                assertEquals(listOf("video"), posts.single().mediaTypes)
            }
        } finally {
            System.clearProperty("talravia.camera.video")
        }
    }

    @Test
    @Config(qualifiers = "w390dp-h844dp") // a phone's height: the frame strip lies below the preview
    fun aVideosCoverIsPickedFromItsFrames() {
        // Four bytes keep the file non-empty. The test registers the duration and frames on the
        // retriever shadow for this Uri.
        val video = File.createTempFile("clip", ".mp4").apply { writeBytes(byteArrayOf(0, 0, 0, 24)) }
        val uri = Uri.fromFile(video)
        val context = ApplicationProvider.getApplicationContext<Application>()
        // Eight seconds; each second's frame is as wide as 10 px plus its second.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context, uri), MediaMetadataRetriever.METADATA_KEY_DURATION, "8000")
        (0..8).forEach { second -> ShadowMediaMetadataRetriever.addFrame(context, uri, second * 1_000_000L, Bitmap.createBitmap(10 + second, 10, Bitmap.Config.ARGB_8888)) }
        AppScreen.launch().use { screen ->
            screen.waitForText("Профиль").open("create/$me")
            // Presses the third element matching Кадр обложки; the assertion below expects a 12 px
            // wide cover, the 2 s frame (10 + 2).
            screen.pick(uri).click("Обложка").waitForText("Кадр обложки").press("Кадр обложки", index = 2).click("Готово")
            screen.click("Далее").click("Создать")
            screen.waitUntil { posts.isNotEmpty() }
            val cover = URL(posts.single().previewImageUrl).readBytes()
            // Downloads the uploaded preview and decodes it; its width identifies which frame
            // became the cover.
            assertEquals(12, BitmapFactory.decodeByteArray(cover, 0, cover.size).width)
        }
    }

    @Test
    fun aStoryIsSentAndTheDraftSavedThenMyStoryCellOpensIt() {
        AppScreen.launch().use { screen ->
            screen.waitForText("Профиль").open("create/$me?mode=%20STORY%20")
            screen.waitForText("История")
            val gallery = java.io.ByteArrayOutputStream()
            shadowOf(screen.activity.contentResolver).apply {
                // The next MediaStore insert gets id 1, and writes to that row's Uri land in
                // gallery, so a non-empty stream proves the photo was saved.
                setNextDatabaseIdForInserts(1)
                registerOutputStream(Uri.withAppendedPath(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), gallery)
            }
            screen.pickPhoto().click("Сохранить")
            // Saving is confirmed through the latest toast's text, waited for up to 10 s.
            screen.waitUntil(10_000, { "toast: " + ShadowToast.getTextOfLatestToast() }) { ShadowToast.getTextOfLatestToast() == "Фото сохранено" }
            assertEquals(true, gallery.size() > 0)
            screen.click("Далее").click("Отправить")
            val stories = BackendStoriesApi(endpoints, false)
            screen.waitUntil { runBlocking { stories.getUserStories(me, me).getOrThrow().size } == 1 }
            // The composer closes back to the feed, where my story cell (the clickable around its "+")
            // opens the story once the feed has read my stories. A tap before that opens the composer:
            // left again, the feed reads anew and is given longer each time.
            val nav = screen.navController()
            // The NavController is read directly to follow routes; first the main route must be on
            // top.
            screen.waitUntil { nav.currentDestination?.route?.startsWith("main") == true }
            // pauses grows before each tap, so the wait before tap n is n * 10 sleeps of 10 ms
            // plus idles: 100 ms, then 200 ms, then 300 ms.
            var pauses = 0
            screen.waitUntil(20_000, { "route ${nav.currentDestination?.route}" }) {
                // If the last tap opened the composer, the loop pops back; otherwise it pauses and
                // taps my cell again.
                if (nav.currentDestination?.route?.startsWith("create") == true) nav.popBackStack() else {
                    repeat(++pauses * 10) { Thread.sleep(10); screen.idle() }
                    // The cell is the merged node with a child whose texts are exactly a "+", and
                    // its OnClick is invoked directly.
                    screen.semanticsNodes(merged = true).first { node -> node.children.any { it.config.getOrNull(SemanticsProperties.Text)?.map { t -> t.text } == listOf("+") } }
                        .config[SemanticsActions.OnClick].action?.invoke()
                }
                // The loop ends once a story route is on top, within 20 s.
                nav.currentDestination?.route?.startsWith("story") == true
            }
            // The opened route's storyId argument must equal the id of my only story.
            assertEquals(runBlocking { stories.getUserStories(me, me).getOrThrow().single().id }, nav.currentBackStackEntry?.arguments?.getString("storyId"))
        }
    }

    @Test
    fun aDrawnStoryGoesOutWithTheDevicesLocation() {
        val app = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.app.Application>()
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        // The last known GPS fix is set to 55.75, 37.62; the place label below shows it with four
        // decimals.
        shadowOf(app.getSystemService(android.location.LocationManager::class.java)).setLastKnownLocation(
            android.location.LocationManager.GPS_PROVIDER,
            android.location.Location(android.location.LocationManager.GPS_PROVIDER).apply { latitude = 55.75; longitude = 37.62 },
        )
        AppScreen.launch().use { screen ->
            screen.waitForText("Профиль").open("create/$me?mode=story")
            screen.pickPhoto().click("Рисовать").click("Готово").waitForText("Отменить")
            // Adding a place shows the fix as 55.7500, 37.6200 before the story is sent.
            screen.click("Далее").click("Добавить место").waitForText("55.7500, 37.6200").click("Отправить")
            val stories = BackendStoriesApi(endpoints, false)
            screen.waitUntil { runBlocking { stories.getUserStories(me, me).getOrThrow().size } == 1 }
            // Fetches the story by id to read its location; the latitude must match to within
            // 1e-6.
            val story = runBlocking { stories.getStory(stories.getUserStories(me, me).getOrThrow().single().id, me).getOrThrow() }
            assertEquals(55.75, story.location!!.latitude, 1e-6)
        }
    }

    @Test
    fun theFeedsPlusOpensAPostAndTheMapsAddMenuAStoryToShowOnTheMap() {
        AppScreen.launch().use { screen ->
            screen.waitForText("Профиль").click("create").waitForText("Галерея")
            // The title and its mode button.
            assertEquals(2, screen.texts().count { it == "Публикация" })
            // From the map's add menu, choosing История opens the composer's gallery.
            screen.open("map/$me").click("Создать").click("История").waitForText("Галерея")
            // The composer opened from the map refuses to send the story without a place and shows
            // the place prompt instead.
            screen.pickPhoto().click("Далее").click("Отправить").waitForText("Добавьте место, чтобы показать на карте")
        }
    }

    @Test
    fun theMapsAddMenuOpensTheComposerAndLiveHandsOverToThePreview() {
        AppScreen.launch().use { screen ->
            screen.waitForText("Профиль").open("create/$me?mode=live&source=map&showOnMap=true")
            screen.type("Название эфира", "Evening").click("Запустить")
            // Starting hands over to the live preview, which shows its start button and the typed
            // title.
            screen.waitForText("Начать эфир").waitForText("Evening")
        }
    }

    @Test
    fun thePlaceLabelWritesADecimalPointUnderTheRussianLocale() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(android.location.LocationManager::class.java)).setLastKnownLocation(
            android.location.LocationManager.GPS_PROVIDER,
            android.location.Location(android.location.LocationManager.GPS_PROVIDER).apply { latitude = 59.9386; longitude = 30.3141 },
        )
        // Saves the default locale, switches to ru-RU, whose decimal separator is a comma, and
        // restores the saved one in finally so later tests are unaffected.
        val locale = java.util.Locale.getDefault()
        java.util.Locale.setDefault(java.util.Locale("ru", "RU"))
        try {
            AppScreen.launch().use { screen ->
                screen.waitForText("Профиль").open("create/$me?mode=story")
                // Under the Russian locale the label must still read 59.9386, 30.3141, with
                // points.
                screen.pickPhoto().click("Далее").click("Добавить место").waitForText("59.9386, 30.3141")
            }
        } finally {
            java.util.Locale.setDefault(locale)
        }
    }
}
