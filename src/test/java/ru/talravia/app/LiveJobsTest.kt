package ru.talravia.app

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.talravia.core.network.BackendEndpoints
import ru.talravia.core.network.BackendLiveApi

/** Going live from the preview, hosting with a viewer, and ending, from the app's start. */
@RunWith(RobolectricTestRunner::class)
class LiveJobsTest {
    @Before
    fun setUp() {
        TestBackend.reset()
        unstickComposeFrames()
    }

    @Test
    fun aHostGoesLiveSeesAViewerThenEnds() {
        val me = TestBackend.signedInUser()
        val fan = TestBackend.signedInUser()
        TestBackend.signedInUser(userId = me, username = me.removePrefix("uid_"))
        val liveApi = BackendLiveApi(BackendEndpoints.fromRaw(TestBackend.standIn.url), false)
        AppScreen.launch().use { screen ->
            screen.waitForText("Профиль").open("live/preview/$me")
            screen.type("Название эфира", "Evening").click("Начать эфир")
            screen.waitForText("Зрители: 0")
            val stream = runBlocking { liveApi.getProfileStream(me, fan).getOrThrow()!! }
            runBlocking { liveApi.joinViewer(stream.id, fan).getOrThrow() }
            screen.waitForText("Зрители: 1")
            screen.click("Завершить")
            screen.waitUntil { runBlocking { liveApi.getStream(stream.id).getOrThrow()!!.isActive } == false }
            assertEquals("Evening", stream.title)
        }
    }
}
