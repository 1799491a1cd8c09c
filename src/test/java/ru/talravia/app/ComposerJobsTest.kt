package ru.talravia.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.talravia.core.network.BackendEndpoints
import ru.talravia.core.network.BackendPostsApi
import ru.talravia.core.network.BackendStoriesApi

/** The composer's jobs from the app's start: a post, a story, the draft saved, the hand-over to a live. */
@RunWith(RobolectricTestRunner::class)
class ComposerJobsTest {
    private lateinit var me: String

    @Before
    fun setUp() {
        TestBackend.reset()
        unstickComposeFrames()
        me = TestBackend.signedInUser()
    }

    private val endpoints get() = BackendEndpoints.fromRaw(TestBackend.standIn.url)

    /** A photo the run provides, handed to the composer as the gallery picker would. */
    private fun AppScreen.pickPhoto(): AppScreen {
        val file = File.createTempFile("photo", ".jpg")
        val bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        click("Галерея")
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        return idle()
    }

    @Test
    fun aPostIsPublishedWithItsCaptionAndLocationLessDefaults() {
        AppScreen.launch().use { screen ->
            screen.waitForText("Профиль").open("create/$me")
            screen.waitForText("Публикация").click("Далее")
            screen.waitForText("Выберите фото или видео")
            screen.pickPhoto().click("Обрезать").click("Отменить").click("Далее")
            screen.type("Описание", "Sunny day").click("Создать")
            val posts = { runBlocking { BackendPostsApi(endpoints, false).getUserPosts(me).getOrThrow().posts } }
            screen.waitUntil(10_000, { screen.texts().toString() }) { posts().isNotEmpty() }
            assertEquals(listOf("Sunny day"), posts().map { it.description })
        }
    }

    @Test
    fun aStoryIsSentAndTheDraftSaved() {
        AppScreen.launch().use { screen ->
            screen.waitForText("Профиль").open("create/$me?mode=%20STORY%20")
            screen.waitForText("История")
            val gallery = java.io.ByteArrayOutputStream()
            shadowOf(screen.activity.contentResolver).apply {
                setNextDatabaseIdForInserts(1)
                registerOutputStream(Uri.withAppendedPath(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), gallery)
            }
            screen.pickPhoto().click("Сохранить")
            screen.waitUntil(10_000, { "toast: " + ShadowToast.getTextOfLatestToast() }) { ShadowToast.getTextOfLatestToast() == "Фото сохранено" }
            assertEquals(true, gallery.size() > 0)
            screen.click("Далее").click("Отправить")
            screen.waitUntil { runBlocking { BackendStoriesApi(endpoints, false).getUserStories(me, me).getOrThrow().size } == 1 }
        }
    }

    @Test
    fun aDrawnStoryGoesOutWithTheDevicesLocation() {
        val app = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.app.Application>()
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(android.location.LocationManager::class.java)).setLastKnownLocation(
            android.location.LocationManager.GPS_PROVIDER,
            android.location.Location(android.location.LocationManager.GPS_PROVIDER).apply { latitude = 55.75; longitude = 37.62 },
        )
        AppScreen.launch().use { screen ->
            screen.waitForText("Профиль").open("create/$me?mode=story")
            screen.pickPhoto().click("Рисовать").click("Готово").waitForText("Отменить")
            screen.click("Далее").click("Добавить место").waitForText("55.7500, 37.6200").click("Отправить")
            val stories = BackendStoriesApi(endpoints, false)
            screen.waitUntil { runBlocking { stories.getUserStories(me, me).getOrThrow().size } == 1 }
            val story = runBlocking { stories.getStory(stories.getUserStories(me, me).getOrThrow().single().id, me).getOrThrow() }
            assertEquals(55.75, story.location!!.latitude, 1e-6)
        }
    }

    @Test
    fun theMapsAddMenuOpensTheComposerAndLiveHandsOverToThePreview() {
        AppScreen.launch().use { screen ->
            screen.waitForText("Профиль").open("create/$me?mode=live&source=map&showOnMap=true")
            screen.type("Название эфира", "Evening").click("Запустить")
            screen.waitForText("Начать эфир").waitForText("Evening")
        }
    }
}
