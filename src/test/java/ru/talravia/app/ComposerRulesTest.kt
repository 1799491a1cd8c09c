/*
 * Calls publishSelectedMedia directly, without the UI, against a BackendStandIn that each test
 * instance starts and that is closed after each test. The inner Composer holds the mutableStateOf
 * values the function reads and writes, records the live hand-over's arguments in livePreview and
 * counts closes. Each test performs one publish and then checks the status text, the submit flag,
 * the draft and the close count.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.talravia.core.network.BackendEndpoints
import ru.talravia.core.network.BackendPostsApi
import ru.talravia.core.network.BackendStoriesApi
import ru.talravia.stubs.backend.BackendStandIn

/** The rules publishing rests on: the empty caption, the refusals before any request, a failed upload. */
@RunWith(RobolectricTestRunner::class)
class ComposerRulesTest {
    /**
     * Started when the field initialises; JUnit creates an instance per test, so each test gets
     * its own backend, which stop closes.
     */
    private val backend = BackendStandIn.start()
    private val endpoints = BackendEndpoints.fromRaw(backend.url)
    private val postsApi = BackendPostsApi(endpoints, false)
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * An in-memory image draft; the failed-upload test checks this same instance by identity.
     */
    private val photo = ComposerMediaDraft(type = ComposerMediaType.Image, mimeType = "image/jpeg", inMemoryBytes = byteArrayOf(1, 2, 3))

    @After
    fun stop() = backend.close()

    /** The composer's state around [publishSelectedMedia]; [closed] counts the closes of the composer. */
    private inner class Composer(mode: CreateComposerMode, media: ComposerMediaDraft?, onMap: Boolean = false) {
        val mode = mutableStateOf(mode)
        val selectedMedia = mutableStateOf(media)
        val statusText = mutableStateOf<String?>(null)
        val isSubmitting = mutableStateOf(false)
        val showOnMap = mutableStateOf(onMap)
        val caption = mutableStateOf("")
        // Incremented by the close callback, the last argument of publishSelectedMedia.
        var closed = 0
        // Set only when the live callback runs, to its title, map flag, latitude and longitude.
        var livePreview: List<Any?>? = null

        // Blocks until publishing returns. api defaults to the test backend's client, and a
        // failing client can be passed in; "ann" is the user id.
        fun publish(api: BackendPostsApi = postsApi) = runBlocking {
            publishSelectedMedia(
                { title, map, lat, lng -> livePreview = listOf(title, map, lat, lng) }, isSubmitting, mode, showOnMap,
                mutableStateOf(null), mutableStateOf(null), context, mutableStateOf(""), caption, selectedMedia,
                statusText, "ann", api, mutableStateOf(null), mutableStateOf(null), mutableStateOf(null),
                mutableStateOf(0L), mutableStateOf(0L), mutableStateOf(false), mutableStateOf(null), mutableStateOf(0L),
            ) { closed++ }
        }
    }

    @Test
    fun anEmptyCaptionStillPublishesAPostAndAStory() = runBlocking {
        backend.createUser("ann", "ann")
        // A caption of three spaces; the description assertion below expects it stored as an empty
        // string.
        Composer(CreateComposerMode.Post, photo).apply { caption.value = "   " }.also { it.publish() }.let { assertEquals(1, it.closed) }
        Composer(CreateComposerMode.Story, photo).also { it.publish() }.let { assertEquals(1, it.closed) }
        assertEquals(listOf(""), postsApi.getUserPosts("ann").getOrThrow().posts.map { it.description })
        assertEquals(1, BackendStoriesApi(endpoints, false).getUserStories("ann", "ann").getOrThrow().size)
    }

    @Test
    fun nothingIsSentWithoutMediaOrWithoutAPlaceForTheMapAndLiveHandsOver() {
        // No user is created on the backend in this test, and none of the three composers is
        // closed.
        val empty = Composer(CreateComposerMode.Post, null).also { it.publish() }
        assertEquals("Выберите фото или видео", empty.statusText.value)
        val onMap = Composer(CreateComposerMode.Story, photo, onMap = true).also { it.publish() }
        assertEquals("Добавьте место, чтобы показать на карте", onMap.statusText.value)
        // The padded caption reaches the live callback trimmed to Hello, with the map flag false
        // and no coordinates, even though no media is selected.
        val live = Composer(CreateComposerMode.Live, null).apply { caption.value = " Hello " }.also { it.publish() }
        assertEquals(listOf("Hello", false, null, null), live.livePreview)
        assertEquals(0, empty.closed + onMap.closed + live.closed)
    }

    @Test
    fun aFailedUploadKeepsTheDraftAndTellsIt() {
        backend.createUser("ann", "ann")
        val composer = Composer(CreateComposerMode.Post, photo)
        // Points the API at port 1 on localhost, where no backend is started, so the upload fails.
        composer.publish(BackendPostsApi(BackendEndpoints.fromRaw("http://127.0.0.1:1"), false))
        // assertSame: the draft object itself stays selected.
        assertSame(photo, composer.selectedMedia.value)
        assertEquals("Не удалось опубликовать", composer.statusText.value)
        // The submit flag is cleared after the failure.
        assertFalse(composer.isSubmitting.value)
        assertEquals(0, composer.closed)
    }
}
